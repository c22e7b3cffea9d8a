/*
 * Shows attendance figures for a topic and lets the user answer present or absent. Each onStart
 * calls showContents. It shows one of three panels (a locked notice, the user's existing reply, or
 * a yes/no form), then counts absent and present users, fills two avatar grids and animates a bar
 * graph measured against a fixed total. Yes or No picks a localized answer string and opens a
 * dialog. Confirm appends any typed text, stores the result as the "message" parameter of the
 * topic's post reply, and hands it to TopicActivity to send. setParentActivity must receive a
 * TopicActivity, and setTopic must be called before onStart.
 */
package it.fentero.forumauth.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import it.fentero.forumauth.R;
import it.fentero.forumauth.actions.TopicActivity;
import it.fentero.forumauth.adapters.ImmagineGridAdapter;
import it.fentero.forumauth.beans.Post;
import it.fentero.forumauth.beans.Topic;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.delegate.TopicDelegate;
import it.fentero.forumauth.view.MIGridView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FragmentTopicStats extends SherlockFragment implements
        BaseFragment, TopicDelegate, View.OnClickListener {

	/**
	 * Fixed head count. It is the height of the "Totale" bar and the base from which the no-answer
	 * count is derived.
	 */
	private static final int TOTALE_UTENTI = 27;
	private Activity mActivity;
	/**
	 * The same object as mActivity, cast once in setParentActivity so postReply can call
	 * TopicActivity methods.
	 */
	private TopicActivity topicActivity;
	/**
	 * Set by the Yes/No buttons and read later by the dialog's confirm button.
	 */
	private String replyStringMessage;
	private View mainView;
	private Topic topic;
	private MIGridView gridPresenti;
	private MIGridView gridAssenti;

	@Override
	public Activity getParentActivity() {
		return this.mActivity;
	}

	@Override
	public void setParentActivity(Activity activity) {
		this.mActivity = activity;
		// The cast throws ClassCastException if the parent is not a TopicActivity.
		topicActivity = (TopicActivity) mActivity;
	}

	@Override
	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.frag_topic_stats, container, false);

		mainView = v;

		gridPresenti = (MIGridView) v.findViewById(R.id.topic_stat_grid_presenti);
		gridAssenti = (MIGridView) v.findViewById(R.id.topic_stat_grid_assenti);
		
		
		setRetainInstance(true);

		return v;
	}

	private void showContents() {

		if (topic != null) {

			boolean response = topic.isUserReply();
			// A locked topic shows only the closed notice, even when the user has already replied.
			if (topic.isLocked()) {
				LinearLayout topicClosed = (LinearLayout) mainView
				        .findViewById(R.id.topic_stats_topic_closed_container);
				topicClosed.setVisibility(View.VISIBLE);
			} else if (response) {

				Post reply = topic.getUserReply();

				LinearLayout responseContainer = (LinearLayout) mainView
				        .findViewById(R.id.topic_stats_user_reply_container);
				TextView risposta = (TextView) mainView
				        .findViewById(R.id.topic_stats_risposta_utente);

				responseContainer.setVisibility(View.VISIBLE);

				// The reply panel is shown even when the reply post is null; only its text is
				// skipped.
				if (reply != null) {
					risposta.setText(reply.getTesto());
				}

			} else {

				LinearLayout formContainer = (LinearLayout) mainView
				        .findViewById(R.id.topic_stats_user_reply_form_container);

				formContainer.setVisibility(View.VISIBLE);

				Button btnYes = (Button) mainView
				        .findViewById(R.id.topic_stats_button_yes);
				Button btnNo = (Button) mainView
				        .findViewById(R.id.topic_stats_button_no);

				// This fragment's onClick handles both answer buttons.
				btnYes.setOnClickListener(this);
				btnNo.setOnClickListener(this);
			}

			TextView totaleMessaggi = (TextView) mainView
			        .findViewById(R.id.topic_stat_totalemessaggi);
			// The int is turned into a String because TextView.setText(int) would treat it as a
			// resource id.
			totaleMessaggi.setText(topic.getTotaleRisposte() + "");

			Map<String, Post> assenti = topic.getAssenti();
			// Zero when the topic has no absence map. This count feeds the "Assenti" bar.
			int totaleAssenti = assenti != null ? assenti.size() : 0;

			TextView totassenti = (TextView) mainView
			        .findViewById(R.id.topic_stat_totaleassenti);

			List<Utente> utenti = new LinkedList<Utente>();
			// With no absence map, the total text and the absent grid keep their previous
			// contents.
			if (assenti != null) {
				totassenti.setText(assenti.size() + "");

				for (Post post : assenti.values()) {
					utenti.add(post.getUtente());
				}
				gridAssenti.setAdapter(new ImmagineGridAdapter(mActivity, utenti));
				
			}

			Map<String, Post> presenti = topic.getPresenti();

			// Stays 0 when there is no presence map. Both the text and the "Presenti" bar use it.
			int presente = 0;
			TextView totpresenti = (TextView) mainView
			        .findViewById(R.id.topic_stat_totalepresenti);
			utenti = new LinkedList<Utente>();
			if (presenti != null) {

				// users who also replied as absent are not counted as present
				for (Post p : presenti.values()) {
					// The absence map is looked up by p.getUserid(), so it must be keyed by user
					// id for this exclusion to work. For example, with 5 present posts of which 2
					// users also appear as absent, presente ends at 3.
					if (assenti == null || !assenti.containsKey(p.getUserid())) {
						utenti.add(p.getUtente());
						presente++;
					}

				}
				
				totpresenti.setText(presente + "");
				gridPresenti.setAdapter(new ImmagineGridAdapter(mActivity, utenti));

			}

			ArrayList<Bar> points = new ArrayList<Bar>();
			Bar presentiBar = new Bar();
			presentiBar.setColor(getResources().getColor(R.color.piegraph_presenti));
			presentiBar.setName("Presenti");

			presentiBar.setValue(presente);
			Bar assentiBar = new Bar();
			assentiBar.setColor(getResources().getColor(R.color.piegraph_assenti));
			assentiBar.setName("Assenti");
			assentiBar.setValue(totaleAssenti);
			
			Bar totaleBar = new Bar();
			totaleBar.setColor(getResources().getColor(R.color.piegraph_stats));
			totaleBar.setName("Totale");
			totaleBar.setValue(TOTALE_UTENTI);
			Bar nessunaRispostaBar = new Bar();
			nessunaRispostaBar.setColor(getResources().getColor(R.color.light_grey));
			nessunaRispostaBar.setName("Nessuna risposta");
			// Users who gave neither answer. For example, 27 - 4 absent - 10 present gives 13.
			nessunaRispostaBar.setValue(TOTALE_UTENTI - totaleAssenti - presente);

			// The bars are drawn in insertion order: present, absent, no answer, total.
			points.add(presentiBar);
			points.add(assentiBar);
			points.add(nessunaRispostaBar);
			points.add(totaleBar);
			BarGraph graph = (BarGraph) mainView
			        .findViewById(R.id.topic_stat_barchart);
			graph.setBars(points);

			for (Bar b : graph.getBars()) {
				// Each bar's goal is set to its current value, so animateToGoalValues has a target
				// for every bar.
				b.setGoalValue(b.getValue());
				b.setValuePrefix("");
			}

			graph.setDuration(1200);
			graph.setInterpolator(new AccelerateDecelerateInterpolator());
			graph.setValueStringPrecision(1);
			graph.animateToGoalValues();

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-runs on every start, so the panels, counts and graph are rebuilt from the current
		// topic.
		showContents();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {

		case R.id.topic_stats_button_yes:

			// With no post reply available, the button does nothing. The string is set after the
			// dialog is shown, which is still before confirm can be tapped.
			if (topic.getPostReply() != null) {
				showDialogMessageBody();
				replyStringMessage = getResources().getString(R.string.presente);
			}

			break;

		case R.id.topic_stats_button_no:

			if (topic.getPostReply() != null) {
				showDialogMessageBody();
				replyStringMessage = getResources().getString(R.string.assente);
			}

			break;

		}
	}

	@Override
	public String getFragmentTitle() {
		return "PRESENZE";
	}

	private void postReply() {

		// The progress dialog is shown before the reply is handed off for posting.
		topicActivity.showProgressDialog();

		topicActivity.postReply(topic.getPostReply());

	}

	private void showDialogMessageBody() {

		try {
			// Built on mActivity, so setParentActivity must have been called.
			final Dialog dialog = new Dialog(mActivity);
			dialog.setContentView(R.layout.topic_reply_dialog);
			dialog.setTitle("Inserisci una risposta");
			Button btnConfirm = (Button) dialog
			        .findViewById(R.id.reply_dialog_confirm);
			Button btnCancel = (Button) dialog
			        .findViewById(R.id.reply_dialog_cancel);

			btnConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The dialog is dismissed first, but its views can still be read through
					// findViewById afterwards.
					dialog.dismiss();
					EditText input = (EditText) dialog
					        .findViewById(R.id.reply_dialog_edit_text);
					final String message = input.getText().toString();

					// append the optional user text to the presence answer
					if (message != null && message.trim().length() > 0) {

						// The extra text is appended to replyStringMessage itself; the dialog is
						// closed first, so it is appended once.
						replyStringMessage = replyStringMessage + ". "
						        + message.trim();

					}

					// For example, an answer "X" with typed text "  late  " is stored as "X.
					// late". Without typed text, the bare answer is stored.
					topic.getPostReply().addParam("message",
					        replyStringMessage);

					postReply();

				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} catch (Exception e) {
			// Any failure while building the dialog is only logged, and no dialog appears.
			e.printStackTrace();
			System.out.println("Error : unable to init AlertDialog");
		}

	}

}
