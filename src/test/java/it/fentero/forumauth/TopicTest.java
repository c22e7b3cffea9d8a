/*
 * Opens topics of the forum section through the real screens and checks what TopicActivity shows.
 * open logs in, taps a row of the topic list and follows the TopicActivity it starts; pages then
 * waits until the pager has its adapter and the stats page its views, since both are filled from
 * background loads. Row indexes follow the section's order in the list.
 */
package it.fentero.forumauth;

import static it.fentero.forumauth.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.fentero.forumauth.actions.TopicActivity;
import it.fentero.forumauth.actions.TopicsActivity;
import it.fentero.forumauth.adapters.SpeedScrollListener;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	// the section's topics, in the forum's order
	private static final int ANSWERED = 0, UNANSWERED = 1, LOCKED = 2;

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	/** Logs in, taps the topic's row in the list and waits for its pages. */
	private static TopicActivity open(int row) throws Exception {
		TopicsActivity topics = Host.logIn();
		ListView list = (ListView) topics.findViewById(R.id.topics_listview);
		// The list's adapter is set only once the topics have loaded.
		Host.runUntil(() -> list.getAdapter() != null);
		// performItemClick needs a row view; one built by the adapter serves as the tapped row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return pages(Host.follow(TopicActivity.class));
	}

	private static TopicActivity pages(TopicActivity topic) throws Exception {
		ViewPager pager = (ViewPager) topic.findViewById(R.id.topic_pager);
		// The pager's adapter arrives first; the stats view appears once the page next to the
		// first has built its views.
		Host.runUntil(() -> pager.getAdapter() != null && topic.findViewById(R.id.topic_stat_totalemessaggi) != null);
		return topic;
	}

	private static int visibility(TopicActivity topic, int id) {
		return topic.findViewById(id).getVisibility();
	}

	@Test
	public void showsTheTopicItsAttendanceAndItsReplies() throws Exception {
		TopicActivity topic = open(ANSWERED);
		ViewPager pager = (ViewPager) topic.findViewById(R.id.topic_pager);
		// Tab titles come from each fragment's getFragmentTitle.
		assertEquals("INFO", pager.getAdapter().getPageTitle(0));
		assertEquals("PRESENZE", pager.getAdapter().getPageTitle(1));
		assertEquals("MESSAGGI", pager.getAdapter().getPageTitle(2));

		assertEquals("Mario Rossi", text(topic, R.id.post_info_username));
		assertEquals("da Mario Rossi il 10/05/2014 18:00", text(topic, R.id.post_info_titolo));
		assertTrue(text(topic, R.id.post_info_testo).startsWith("Allenamento sabato 10 maggio al campo sportivo"));

		assertEquals("5", text(topic, R.id.topic_stat_totalemessaggi));
		// Mario answered "Ok" and later "Negativo": he counts only as absent
		assertEquals("1", text(topic, R.id.topic_stat_totalepresenti));
		assertEquals("2", text(topic, R.id.topic_stat_totaleassenti));
		assertEquals(1, ((GridView) topic.findViewById(R.id.topic_stat_grid_presenti)).getAdapter().getCount());
		assertEquals(2, ((GridView) topic.findViewById(R.id.topic_stat_grid_assenti)).getAdapter().getCount());
		List<Bar> bars = ((BarGraph) topic.findViewById(R.id.topic_stat_barchart)).getBars();
		// Compared with delta 0, so each bar's goal value must match exactly.
		float[] expected = { 1, 2, 24, 27 };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], bars.get(i).getGoalValue(), 0);
		// Luca, logged in, has answered: his answer shows in place of the form
		assertEquals(View.VISIBLE, visibility(topic, R.id.topic_stats_user_reply_container));
		assertEquals(View.GONE, visibility(topic, R.id.topic_stats_user_reply_form_container));
		assertEquals("Presente", text(topic, R.id.topic_stats_risposta_utente));

		// The replies page is built only when shown or next to the shown page, so its list is
		// awaited after the switch.
		pager.setCurrentItem(2);
		Host.runUntil(() -> topic.findViewById(R.id.posts_listview) != null);
		ListView replies = (ListView) topic.findViewById(R.id.posts_listview);
		assertEquals(4, replies.getAdapter().getCount());
		// The replies list reports its scroll speed to its row adapter through this listener.
		assertTrue(shadowOf(replies).getOnScrollListener() instanceof SpeedScrollListener);
		// A reply's text as the adapter's third row shows it.
		assertEquals("Assente per lavoro", text(replies.getAdapter().getView(2, null, replies), R.id.row_post_testo));
	}

	@Test
	public void aLockedTopicShowsItIsClosed() throws Exception {
		TopicActivity topic = open(LOCKED);
		// A locked topic shows the closed notice instead of the answer form.
		assertEquals(View.VISIBLE, visibility(topic, R.id.topic_stats_topic_closed_container));
		assertEquals(View.GONE, visibility(topic, R.id.topic_stats_user_reply_form_container));
	}

	@Test
	public void anAnswerWithANoteIsPostedAndShownWhenTheTopicReloads() throws Exception {
		TopicActivity topic = open(UNANSWERED);
		// No answer from the logged-in user yet, so the form shows.
		assertEquals(View.VISIBLE, visibility(topic, R.id.topic_stats_user_reply_form_container));
		topic.findViewById(R.id.topic_stats_button_yes).performClick();
		// The yes button opens a dialog for an optional note.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reply_dialog_edit_text)).setText("  arrivo alle 21:30 ");
		dialog.findViewById(R.id.reply_dialog_confirm).performClick();
		// closed at once, so that a second tap can't post the answer again
		assertFalse(dialog.isShowing());

		// After posting, the activity starts a new TopicActivity and finishes itself, and the
		// toast confirms the post.
		TopicActivity reloaded = pages(Host.follow(TopicActivity.class));
		assertEquals("Messaggio inserito con successo", ShadowToast.getTextOfLatestToast());
		assertTrue(topic.isFinishing());
		assertEquals(View.VISIBLE, visibility(reloaded, R.id.topic_stats_user_reply_container));
		// The note is trimmed and joined after "Presente." with one space.
		assertEquals("Presente. arrivo alle 21:30", text(reloaded, R.id.topic_stats_risposta_utente));
		assertEquals("2", text(reloaded, R.id.topic_stat_totalepresenti));
	}
}
