/*
 * Screen that loads the single forum topic at URL_ARCHIVIO_PRESENZE_2014 and shows it in a
 * two-page pager. getTopic starts a TopicHandler, and callBackHandlerTopic stores the result and
 * shows either the pager or an error panel. onAttachFragment gives each fragment this activity as
 * parent and, for TopicDelegate fragments, the stored topic. The loading, message and
 * mainContainer panels are shown one at a time.
 */
package it.fentero.forumauth.actions;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

import it.fentero.forumauth.R;
import it.fentero.forumauth.adapters.MyPagerAdapter;
import it.fentero.forumauth.beans.Topic;
import it.fentero.forumauth.delegate.TopicDelegate;
import it.fentero.forumauth.fragments.BaseFragment;
import it.fentero.forumauth.fragments.FragmentPresenzeDashboard;
import it.fentero.forumauth.fragments.FragmentTopicPosts;
import it.fentero.forumauth.handlers.TopicHandler;
import it.fentero.forumauth.operators.MastOperator;
import it.fentero.forumauth.receivers.TopicReceiver;

import java.util.LinkedList;
import java.util.List;

/**
 * The NewApi suppression covers setStatusBarColor, which runs only behind the Lollipop check in
 * onCreate.
 */
@SuppressLint("NewApi")
public class PresenzeActivity extends SherlockFragmentActivity implements TopicReceiver {

	private Topic topic;
	private TopicHandler topicHandler;
	
	private ViewPager viewPager;
	private TitlePageIndicator indicator;
	
	private LinearLayout loading, message, mainContainer;
	private MyPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.actionbarDarkColorGreen));    	 
		}
		
		setContentView(R.layout.activity_presenze);
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorGreen)));

		viewPager = (ViewPager) findViewById(R.id.presenze_pager);
		indicator = (TitlePageIndicator) findViewById(R.id.presenze_indicator);
		
		loading = (LinearLayout) findViewById(R.id.presenze_loading_container);
		message = (LinearLayout) findViewById(R.id.presenze_message_container);	
		mainContainer = (LinearLayout) findViewById(R.id.presenze_container);

		getSupportActionBar().setTitle("Elenco presenze");
		// The subtitle is fixed text and is not taken from the loaded topic.
		getSupportActionBar().setSubtitle("Anno 2014");
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Loading starts at once, and the loading panel stays up until callBackHandlerTopic runs.
		getTopic();
	}

	private void getTopic()
	{
		showLoading();
		topicHandler = new TopicHandler(this, MastOperator.URL_ARCHIVIO_PRESENZE_2014);
		topicHandler.start();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{	
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Home closes this activity, returning to whatever started it, rather than going to a
			// parent screen.
			finish();			
			return true;

		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	private void showPresenze()
	{
		loading.setVisibility(View.GONE);
		message.setVisibility(View.GONE);
		mainContainer.setVisibility(View.VISIBLE);

		if(viewPager!=null)
		{
			try
			{
				// The list order is the page order: FragmentPresenzeDashboard first,
				// FragmentTopicPosts second. Both are created only here, after topic has been set,
				// so the attach hook hands them the loaded topic.
				List<Fragment> list = new LinkedList<Fragment>();

				FragmentPresenzeDashboard fd = new FragmentPresenzeDashboard();			
				FragmentTopicPosts fp = new FragmentTopicPosts();

				list.add(fd);
				list.add(fp);

				pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), this, list);
				viewPager.setAdapter(pagerAdapter);	        
				indicator.setViewPager(viewPager); 
				indicator.setBackgroundColor(getResources().getColor(R.color.actionbarColorGreen));
				indicator.setFooterColor(Color.WHITE);
				indicator.setTextColor(Color.WHITE);
				indicator.setSelectedColor(Color.WHITE);
				indicator.setSelectedBold(true);
				indicator.setTextSize(20);
			}
			catch(Exception e)
			{
				// A failure while building the pager is only printed, and the main container stays
				// visible.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		
		// Fragments attached before callBackHandlerTopic has run receive a null topic, because the
		// field is set only there.
		if(fragment!=null)
		{
			if(fragment instanceof BaseFragment)
			{
				((BaseFragment)fragment).setParentActivity(this);
			}
			
			if(fragment instanceof TopicDelegate)
			{
				((TopicDelegate)fragment).setTopic(topic);				
			}
		}
	}
	
	private void showError()
	{
		loading.setVisibility(View.GONE);
		mainContainer.setVisibility(View.GONE);
		message.setVisibility(View.VISIBLE);
	}

	private void showLoading()
	{
		mainContainer.setVisibility(View.GONE);
		message.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void callBackHandlerTopic(Topic t)
	{
		// The topic is stored even when it is null, so after a failed load the field stays null.
		topic = t;
		topicHandler = null;
		
		if(t!=null)
			showPresenze();
		else
			showError();
	}
}
