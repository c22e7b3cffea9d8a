/*
 * Lists the replies of a topic, skipping its first post, in a ListView backed by PostListAdapter.
 * The topic must arrive through setTopic before onCreateView runs, because the list is built only
 * once, during view creation. A SpeedScrollListener is shared between the ListView and the
 * adapter. With no topic or no post list, the ListView is left without an adapter.
 */
package it.fentero.forumauth.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import it.fentero.forumauth.R;
import it.fentero.forumauth.adapters.PostListAdapter;
import it.fentero.forumauth.adapters.SpeedScrollListener;
import it.fentero.forumauth.beans.Post;
import it.fentero.forumauth.beans.Topic;
import it.fentero.forumauth.delegate.TopicDelegate;

import java.util.List;

public class FragmentTopicPosts extends SherlockFragment implements
        BaseFragment, TopicDelegate {

	private Activity mActivity;
	private View mainView;
	private Topic topic;
	private ListView listview;
	private PostListAdapter adapter;

	@Override
	public Activity getParentActivity() {
		return this.mActivity;
	}

	@Override
	public void setParentActivity(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.frag_topic_posts, container, false);

		mainView = v;

		listview = (ListView) mainView.findViewById(R.id.posts_listview);
		// Keeps this instance and its topic across configuration changes.
		setRetainInstance(true);

		// Runs only at view creation, so a later setTopic call does not refresh the list.
		showPosts();

		return v;
	}

	@Override
	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	private void showPosts() {
		// The replies are taken with subList(1, getTotaleRisposte()), whose end index is exclusive
		// and must lie between 1 and the list size, or subList throws IndexOutOfBoundsException.
		// For example, a total of 4 yields the posts at indices 1, 2 and 3.
		if (topic != null && topic.getListaPost() != null) {

			// the first post is the topic itself, the rest are the replies
			List<Post> messaggi = topic.getListaPost().subList(1,
			        topic.getTotaleRisposte());

			// The adapter receives the same listener that is attached to the list, so it can
			// follow the scroll speed.
			SpeedScrollListener scrollListener = new SpeedScrollListener();
			listview.setOnScrollListener(scrollListener);
			adapter = new PostListAdapter(getActivity(),
			        scrollListener, messaggi);
			listview.setAdapter(adapter);
		}
	}

	@Override
	public String getFragmentTitle() {
		return "MESSAGGI";
	}

}
