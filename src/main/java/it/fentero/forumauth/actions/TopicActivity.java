/*
 * Shows one forum topic across three pages, FragmentTopicInfo, FragmentTopicStats and
 * FragmentTopicPosts, and posts replies to it. A summary Topic arrives in the TOPIC intent extra,
 * and its href is used to fetch the full topic. callBackHandlerTopic keeps the fetched topic in
 * fullTopic, and onAttachFragment passes it to each fragment. Replies go through postReply; when
 * the reply callback returns, the activity relaunches itself with the same intent, so the topic is
 * fetched again. The loading, message and container panels are shown one at a time.
 */
package it.fentero.forumauth.actions;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

import it.fentero.forumauth.R;
import it.fentero.forumauth.adapters.MyPagerAdapter;
import it.fentero.forumauth.beans.PostReply;
import it.fentero.forumauth.beans.Topic;
import it.fentero.forumauth.delegate.TopicDelegate;
import it.fentero.forumauth.fragments.BaseFragment;
import it.fentero.forumauth.fragments.FragmentTopicInfo;
import it.fentero.forumauth.fragments.FragmentTopicPosts;
import it.fentero.forumauth.fragments.FragmentTopicStats;
import it.fentero.forumauth.handlers.RispostaHandler;
import it.fentero.forumauth.handlers.TopicHandler;
import it.fentero.forumauth.operators.MastOperator;
import it.fentero.forumauth.receivers.RispostaReceiver;
import it.fentero.forumauth.receivers.TopicReceiver;

import java.util.LinkedList;
import java.util.List;

public class TopicActivity extends SherlockFragmentActivity implements TopicReceiver, RispostaReceiver
{
	private Topic topic;
	/**
	 * topic is the summary from the intent. fullTopic is the fetched version given to fragments,
	 * and it stays null until a fetch succeeds.
	 */
	private Topic fullTopic;
	private TopicHandler handler;	
	private LinearLayout loading, message, container;
	private ViewPager viewPager;
	private MyPagerAdapter pagerAdapter;

	private ProgressDialog progressDialog;
	
	private RispostaHandler replyHandler;
	
	/**
	 * Set by postReply so that the reply callback relaunches the activity. It is cleared before
	 * the relaunch.
	 */
	private boolean forceReload = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.actionbarDarkColor));    	 
		}
		
		setContentView(R.layout.activity_topic);
		
		loading = (LinearLayout) findViewById(R.id.topic_loading_container);
		message = (LinearLayout) findViewById(R.id.topic_message_container);
		container = (LinearLayout) findViewById(R.id.topic_container);
		viewPager = (ViewPager) findViewById(R.id.topic_pager);

		// Without the TOPIC extra there is nothing to fetch, so only the error panel is shown.
		topic = (Topic) getIntent().getSerializableExtra("TOPIC");

		if(topic!=null)
		{
			getSupportActionBar().setSubtitle(topic.getTitolo());
			getSupportActionBar().setTitle("Info allenamento");
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			showLoading();
			getTopic();
		}
		else
			showError();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{	
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();			
			return true;

		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	private void getTopic()
	{
		// The summary's href is appended to URL_FORUM_BASE_PATH. topic must be non-null here,
		// which onCreate checks before calling.
		handler = new TopicHandler(this, MastOperator.URL_FORUM_BASE_PATH+topic.getHref());
		handler.start();
	}

	private void showError()
	{
		loading.setVisibility(View.GONE);
		container.setVisibility(View.GONE);
		message.setVisibility(View.VISIBLE);
	}

	private void showLoading()
	{
		container.setVisibility(View.GONE);
		message.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	private void showTopic()
	{		
		loading.setVisibility(View.GONE);
		message.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);

		if(viewPager!=null)
		{
			try
			{
				List<Fragment> list = new LinkedList<Fragment>();

				// The list order is the page order of the pager.
				list.add(new FragmentTopicInfo());
				list.add(new FragmentTopicStats());			
				list.add(new FragmentTopicPosts());				

				pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), this, list);
				viewPager.setAdapter(pagerAdapter);	        

				TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.topic_indicator);

				indicator.setViewPager(viewPager);        
				indicator.setFooterColor(Color.WHITE);
				indicator.setTextColor(Color.WHITE);
				indicator.setSelectedColor(Color.WHITE);
				indicator.setSelectedBold(true);
				indicator.setBackgroundColor(getResources().getColor(R.color.actionbarColor));
				indicator.setTextSize(20);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);

		if(fragment!=null)
		{
			if(fragment instanceof BaseFragment)
			{
				((BaseFragment)fragment).setParentActivity(this);
			}

			// Fragments attached before the fetch completes receive a null fullTopic.
			if(fragment instanceof TopicDelegate)
			{
				((TopicDelegate)fragment).setTopic(fullTopic);				
			}
		}
	}

	@Override
	public void callBackHandlerTopic(Topic t)
	{
		handler = null;

		if(t!=null)
		{			
			fullTopic = t;
			
			// The locked flag is copied from the summary topic, replacing whatever value the
			// fetched topic carries.
			fullTopic.setLocked(topic.isLocked());			
			
			showTopic();			
		}
		else
			showError();
	}

	public void postReply(PostReply reply)
	{
		// The reply goes to URL_FORUM_BASE_PATH plus "/post?". How the reply fields are sent is up
		// to RispostaHandler.
		String url = MastOperator.URL_FORUM_BASE_PATH+"/post?";

		forceReload = true;
		
		replyHandler = new RispostaHandler(this, url, reply);
		replyHandler.start();
	}
	
	@Override
	public void callBackHandlerRisposta(boolean esito)
	{
		// The toast reports the outcome, but the relaunch below happens whether or not the reply
		// succeeded.
		if(esito)
		{
			Toast.makeText(this, "Messaggio inserito con successo", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(this, "Errore durante l'inserimento del messaggio", Toast.LENGTH_SHORT).show();
		}
		
		// After postReply this flag is always true, so the activity is finished and started again
		// with the same intent. That intent still carries the TOPIC extra, so the topic is fetched
		// again. The dialog is hidden first so it does not outlive the finishing activity.
		if(forceReload)
		{
			forceReload = false;
			hideProgressDialog();
			finish();
			startActivity(getIntent());			
		}		
	}
	
	public void showProgressDialog()
	{
		// The dialog is indeterminate and cannot be cancelled, so the user cannot dismiss it; it
		// stays until hideProgressDialog runs.
		progressDialog = ProgressDialog.show(this, "", "Caricamento", true, false);
	}

	public void hideProgressDialog()
	{
		// Does nothing if no dialog was ever shown.
		if(progressDialog!=null) progressDialog.dismiss();
	}
}
