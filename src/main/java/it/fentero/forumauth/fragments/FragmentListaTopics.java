/*
 * Shows a list of forum topics that are fetched in the background, and opens a chosen topic in
 * TopicActivity. Each onStart builds a TopicsHandler with this fragment as receiver and starts it,
 * then sets the action bar title. The result comes back through callBackHandlerTopics: a non-empty
 * list fills the ListView through TopicListAdapter, while a null or empty list hides the loading
 * panel and shows the message panel with a retry button. Retry shows the loading panel again and
 * starts a new fetch. setParentActivity must be called before onStart, because the handler, the
 * action bar, the adapter and the Intent all use mActivity.
 */
package it.fentero.forumauth.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.fentero.forumauth.R;
import it.fentero.forumauth.actions.TopicActivity;
import it.fentero.forumauth.adapters.TopicListAdapter;
import it.fentero.forumauth.beans.Topic;
import it.fentero.forumauth.delegate.TopicsDelegate;
import it.fentero.forumauth.handlers.TopicsHandler;
import it.fentero.forumauth.receivers.TopicsReceiver;

import java.util.List;

public class FragmentListaTopics extends SherlockFragment implements
        BaseFragment, TopicsReceiver, TopicsDelegate, View.OnClickListener,
        AdapterView.OnItemClickListener {

	/**
	 * Set only by setParentActivity. It must be a SherlockFragmentActivity before onStart runs,
	 * because onStart calls methods on the action bar that getSupportActionBar derives from it.
	 */
	private Activity mActivity;
	private View mainView;
	/**
	 * Holds the handler while a fetch is in flight; the callback resets it to null.
	 */
	private TopicsHandler handler;
	/**
	 * Also read by onItemClick to map a tapped row back to its Topic, so it must match the list
	 * the adapter shows.
	 */
	private List<Topic> topics;
	private TopicListAdapter adapter;
	private LinearLayout loading, message;
	private Button retryButton;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.frag_lista_topics, container, false);

		mainView = v;

		message = (LinearLayout) mainView
		        .findViewById(R.id.topics_message_container);
		loading = (LinearLayout) mainView
		        .findViewById(R.id.topics_loading_container);

		retryButton = (Button) mainView.findViewById(R.id.topics_retry_button);

		listView = (ListView) mainView.findViewById(R.id.topics_listview);
		
		// Keeps this fragment instance and its fields across configuration changes instead of
		// recreating them.
		setRetainInstance(true);
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so coming back to the fragment reloads the topics.
		getTopics();

		getSupportActionBar().setTitle("Sezione addestramento");
		getSupportActionBar().setSubtitle("Elenco messaggi");
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}

	/**
	 * Returns null when the parent activity is not a SherlockFragmentActivity, including when none
	 * has been set.
	 */
	private ActionBar getSupportActionBar() {
		ActionBar actionBar = null;
		if (mActivity instanceof SherlockFragmentActivity) {
			SherlockFragmentActivity fragmentActivity = (SherlockFragmentActivity )mActivity;
			actionBar = fragmentActivity.getSupportActionBar();
		}
		return actionBar;
	}

	@Override
	public void callBackHandlerTopics(List<Topic> topics) {
		handler = null;
		// A null list and an empty list both lead to the error panel.
		if (topics != null && topics.size() > 0) {
			this.topics = topics;
			fillTopicList();
		} else {
			showError();
		}
	}

	private void fillTopicList() {
		adapter = new TopicListAdapter(this.mActivity, topics);
		if (loading != null)
			loading.setVisibility(View.GONE);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void getTopics() {
		handler = new TopicsHandler(this, mActivity);
		handler.start();

	}

	@Override
	public Activity getParentActivity() {
		return this.mActivity;
	}

	@Override
	public void setParentActivity(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public String getFragmentTitle() {
		return "Lista Topics";
	}

	private void showLoading() {
		if (message != null)
			message.setVisibility(View.GONE);
		if (loading != null)
			loading.setVisibility(View.VISIBLE);
	}

	private void showError() {
		if (loading != null)
			loading.setVisibility(View.GONE);
		if (message != null)
			message.setVisibility(View.VISIBLE);
		// The retry listener is attached only here, so the button reacts only after a failed load.
		if (retryButton != null)
			retryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {

		case R.id.topics_retry_button:

			showLoading();
			getTopics();

			break;
		}

	}

	@Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
		
		if (topics != null && topics.size() > 0) {
			// Header rows shift the adapter positions. For example, with one header view a tap at
			// position 3 maps to topics index 2.
			int listPosition = position - listView.getHeaderViewsCount();
			Topic topic = topics.get(listPosition);
			// Topics without an href are ignored and open nothing.
			if (topic != null && topic.getHref() != null) {
				Intent i = new Intent(mActivity, TopicActivity.class);
				// For this putExtra overload to compile, Topic must be Serializable or Parcelable;
				// TopicActivity reads the extra back under the key "TOPIC".
				i.putExtra("TOPIC", topic);
				startActivity(i);
			}
		}
    }

}
