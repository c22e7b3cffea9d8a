/*
 * Shows the opening post of a topic: the author's avatar and name, the post title and its HTML
 * body rendered as styled text. The topic arrives through setTopic and is read in onStart, so it
 * must be set before the fragment starts. The views are looked up again on every start, and the
 * fields are filled each time from the current topic.
 */
package it.fentero.forumauth.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.fentero.forumauth.R;
import it.fentero.forumauth.beans.Post;
import it.fentero.forumauth.beans.Topic;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.beans.WebImageView;
import it.fentero.forumauth.delegate.TopicDelegate;

public class FragmentTopicInfo extends SherlockFragment implements BaseFragment,TopicDelegate{

	private Activity mActivity;
	private View mainView;
	/**
	 * Supplied by setTopic. When it is null, the views keep their layout defaults.
	 */
	private Topic topic;
	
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
	    return "INFO";
    }
	
	@Override
    public void setTopic (Topic topic) {
		this.topic = topic;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.frag_topic_info, container, false);
	    
		mainView = v;
		
		setRetainInstance(true);
		return v;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Looked up on each start from the view inflated in onCreateView, so onCreateView must
		// have run first.
		WebImageView user = (WebImageView) mainView.findViewById(R.id.post_info_user);
		TextView username = (TextView) mainView.findViewById(R.id.post_info_username);
		TextView testo = (TextView) mainView.findViewById(R.id.post_info_testo);
		TextView titolo = (TextView) mainView.findViewById(R.id.post_info_titolo);
		// The first post is the topic itself; with no posts nothing is shown.
		if (topic!=null && topic.getListaPost() != null && topic.getListaPost().size() > 0) {
			Post post = topic.getListaPost().get(0);
			
			// Without an author, the avatar and name keep their defaults, but the title and body
			// are still filled.
			if (post.getUtente()!= null) {
				Utente utente = post.getUtente();
				// Loads the author's image from its URL with center-crop scaling; the meaning of
				// the boolean flag is defined by WebImageView.
				user.startLoading(utente.getImageUrl(),ImageView.ScaleType.CENTER_CROP ,true);
				username.setText(utente.getNome());
			}
			
			titolo.setText(post.getTitolo());
			// Html.fromHtml turns the HTML body into styled text for the TextView.
			testo.setText(Html.fromHtml(post.getTestohtml()));
		}
	}

}
