/*
 * Covers TopicsActivity and what its drawer opens: the topic list and its retry after a failed
 * load, the drawer's entries, the attendance screen, the sync settings and their alarm, the sync
 * notification and logout. Most tests log in first through Host.logIn; the list test and the
 * settings test build TopicsActivity directly, since neither needs the user. The drawer is driven
 * through tapDrawer with the positions above, and each activity the app starts is picked up with
 * Host.follow.
 */
package it.fentero.forumauth;

import static it.fentero.forumauth.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import it.fentero.forumauth.actions.MainActivity;
import it.fentero.forumauth.actions.PresenzeActivity;
import it.fentero.forumauth.actions.SettingsActivity;
import it.fentero.forumauth.actions.TopicsActivity;
import it.fentero.forumauth.adapters.SpeedScrollListener;
import it.fentero.forumauth.application.MyApplication;
import it.fentero.forumauth.handlers.BaseHandler;
import it.fentero.forumauth.operators.MastOperator;
import it.fentero.forumauth.receivers.AlarmReceiver;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

	// drawer positions, as TopicsActivity lists its entries
	private static final int ESERCITAZIONI = 1, PRESENZE = 2, PREFERENZE = 4, LOGOUT = 5;

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	private static void tapDrawer(TopicsActivity topics, int position) {
		ListView drawer = (ListView) topics.findViewById(R.id.drawer_list);
		// performItemClick takes a row view; the adapter builds one for that position, as the list
		// would.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
	}

	private static ListView topicList(TopicsActivity topics) throws InterruptedException {
		ListView list = (ListView) topics.findViewById(R.id.topics_listview);
		Host.runUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static int icon(View row) {
		// The resource id the row's icon drawable was made from, so a row's icon can be compared
		// with R.drawable values.
		return shadowOf(((ImageView) row.findViewById(R.id.row_topic_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTheSectionsTopicsAndLoadsAgainAfterAnError() throws Exception {
		// Only the section's topic page fails, so the screen shows its error message.
		Host.network.failing = "/f8-sezione-addestramento";
		ActivityController<TopicsActivity> controller = Robolectric.buildActivity(TopicsActivity.class).setup();
		TopicsActivity topics = controller.get();
		View message = topics.findViewById(R.id.topics_message_container);
		Host.runUntil(() -> message.getVisibility() == View.VISIBLE);

		// Back to the default that fails nothing.
		Host.network.failing = "no address";
		// a page still being read: the shared client serves the list beside it
		HttpResponse held = BaseHandler.createHttpClient(null).execute(new HttpGet(MastOperator.URL_TOPICS_ADDESTRAMENTO));
		// The retry loads the list again on the same screen.
		topics.findViewById(R.id.topics_retry_button).performClick();
		ListView list = topicList(topics);
		// Consumed only after the list arrived, so the list came while the connection was held;
		// consuming frees it.
		EntityUtils.consume(held.getEntity());
		assertEquals(View.GONE, message.getVisibility());
		// Three topics in the section; the first open and the third locked, each told apart by its
		// icon.
		assertEquals(3, list.getAdapter().getCount());
		View open = list.getAdapter().getView(0, null, list);
		assertEquals("Allenamento sabato 10 maggio", text(open, R.id.row_topic_titolo));
		assertEquals("Campo sportivo, ore 15:00", text(open, R.id.row_topic_descrizione));
		assertEquals("Ultimo messaggio di Mario Rossi, 10/05/2014 18:00", text(open, R.id.row_topic_last_message));
		assertEquals(R.drawable.topic_background, icon(open));
		assertEquals(R.drawable.topic_locked, icon(list.getAdapter().getView(2, null, list)));

		// turned, the screen shows one list, not the kept one under a new one
		controller.recreate();
		// recreate rebuilds the activity as a configuration change does; exactly one child must be
		// left in the content frame.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.content_frame)).getChildCount());
	}

	@Test
	public void theDrawerShowsTheUserAndOpensItsEntries() throws Exception {
		TopicsActivity topics = Host.logIn();
		ListView drawer = (ListView) topics.findViewById(R.id.drawer_list);
		// The drawer's first row is the profile row with the logged-in username.
		assertEquals(Host.USERNAME, text(drawer.getAdapter().getView(0, null, drawer), R.id.navigation_drawer_profile_username));

		DrawerLayout layout = (DrawerLayout) topics.findViewById(R.id.drawer_layout);
		// The home button toggles the drawer; clickMenuItem reports whether the item was handled.
		assertTrue(shadowOf(topics).clickMenuItem(android.R.id.home));
		// the drawer slides as frames are drawn: computeScroll is each frame's step
		Host.runUntil(() -> { layout.computeScroll(); return layout.isDrawerOpen(drawer); });

		// The fragment shown before the tap, kept to see that a new one replaces it.
		Object before = topics.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		tapDrawer(topics, ESERCITAZIONI);
		// Compared by reference: any new fragment differs from the one before.
		Host.runUntil(() -> topics.getSupportFragmentManager().findFragmentById(R.id.content_frame) != before);
		// One child only: the new fragment's view replaces the old one instead of being added
		// beside it.
		assertEquals(1, ((ViewGroup) topics.findViewById(R.id.content_frame)).getChildCount());
		// a menu row is never made from a recycled separator or profile row
		assertNotEquals(drawer.getAdapter().getItemViewType(3), drawer.getAdapter().getItemViewType(LOGOUT));
		// Likewise for the profile row (row 0).
		assertNotEquals(drawer.getAdapter().getItemViewType(0), drawer.getAdapter().getItemViewType(LOGOUT));
		// A tap on an entry also closes the drawer.
		Host.runUntil(() -> { layout.computeScroll(); return !layout.isDrawerOpen(drawer); });

		tapDrawer(topics, PRESENZE);
		// follow takes each start in turn, so the next tap waits for its own activity.
		Host.follow(PresenzeActivity.class);
		tapDrawer(topics, PREFERENZE);
		Host.follow(SettingsActivity.class);
	}

	@Test
	public void theAttendanceScreenShowsEachUsersTotalAndTheListsPosts() throws Exception {
		TopicsActivity topics = Host.logIn();
		tapDrawer(topics, PRESENZE);
		PresenzeActivity presenze = Host.follow(PresenzeActivity.class);
		// The posts list is filled after loading, so waiting for it means the screen has its data.
		Host.runUntil(() -> presenze.findViewById(R.id.posts_listview) != null);
		ListView dashboard = (ListView) presenze.findViewById(R.id.presenze_dashboard_listview);
		// One row per user in the saved list.
		assertEquals(3, dashboard.getAdapter().getCount());
		assertTrue(shadowOf(dashboard).getOnScrollListener() instanceof SpeedScrollListener);
		View giulia = dashboard.getAdapter().getView(2, null, dashboard);
		assertEquals("giulia", text(giulia, R.id.row_presenza_username));
		// The total exactly as the list gives it, leading space included.
		assertEquals(" 1", text(giulia, R.id.row_presenza_totalepresenze));

		ListView posts = (ListView) presenze.findViewById(R.id.posts_listview);
		// The list's topic holds one post, shown below the totals.
		assertEquals(1, posts.getAdapter().getCount());
		assertEquals("L'elenco si aggiorna dopo ogni allenamento.",
				text(posts.getAdapter().getView(0, null, posts), R.id.row_post_testo));

		// With the list page failing, a new attendance screen shows its error message and hides
		// its content.
		Host.network.failing = "/t2302";
		PresenzeActivity failed = Robolectric.buildActivity(PresenzeActivity.class).setup().get();
		Host.runUntil(() -> failed.findViewById(R.id.presenze_message_container).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, failed.findViewById(R.id.presenze_container).getVisibility());
	}

	@Test
	public void theChosenSettingsAreStoredAndTheSyncAlarmSetOrCancelled() throws Exception {
		// No login needed: the settings path does not use the user.
		TopicsActivity topics = Robolectric.buildActivity(TopicsActivity.class).setup().get();
		tapDrawer(topics, PREFERENZE);
		SettingsActivity settings = Host.follow(SettingsActivity.class);
		((CheckBoxPreference) settings.findPreference("prefSyncActive")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("prefSyncSoundActive")).setChecked(true);
		((ListPreference) settings.findPreference("prefSyncFrequency")).setValue("60");
		// The settings screen has already written each preference as it was set; finishing with no
		// result gives RESULT_CANCELED.
		settings.finish();
		// TopicsActivity reads the preferences on the result even when cancelled, copying them
		// into its own store and setting the alarm.
		shadowOf(topics).receiveResult(new Intent(topics, SettingsActivity.class), Activity.RESULT_CANCELED, null);

		// A separate private store with its own key names; the frequency there is an int parsed
		// from the list preference's string.
		SharedPreferences stored = topics.getSharedPreferences("MAST_SHARED_PREFERENCES", Context.MODE_PRIVATE);
		assertTrue(stored.getBoolean("PREFS_SYNC_ACTIVE", false));
		assertTrue(stored.getBoolean("PREFS_SYNC_SOUND_ACTIVE", false));
		assertEquals(60, stored.getInt("PREFS_SYNC_FREQUENCY", 0));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) topics.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Frequency 60 becomes a repeat interval of 60 × 1000 = 60,000 ms.
		assertEquals(60000, alarm.interval);
		// The alarm's PendingIntent targets AlarmReceiver.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		((CheckBoxPreference) settings.findPreference("prefSyncActive")).setChecked(false);
		// TopicsActivity reads the preferences again on each result, so the change reaches it
		// without reopening the screen.
		shadowOf(topics).receiveResult(new Intent(topics, SettingsActivity.class), Activity.RESULT_CANCELED, null);
		assertFalse(stored.getBoolean("PREFS_SYNC_ACTIVE", true));
		// Turning sync off cancels the alarm, so none is left scheduled.
		assertNull(alarms.getNextScheduledAlarm());
	}

	private static Intent notificationOpens() {
		Context app = RuntimeEnvironment.getApplication();
		// Called directly, as the alarm would when it fires.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(2002);
		assertEquals("Forum Sincronizzazione", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Contenuti aggiornati", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		// With several saved intents, the last is the activity a tap shows on top.
		return intents[intents.length - 1];
	}

	@Test
	public void theSyncNotificationOpensTheTopicsForALoggedInUser() throws Exception {
		// Logging in saves the user, which decides where the notification leads.
		Host.logIn();
		assertEquals(TopicsActivity.class.getName(), notificationOpens().getComponent().getClassName());
	}

	@Test
	public void logoutForgetsTheUserAndShowsAnEmptyLoginForm() throws Exception {
		TopicsActivity topics = Host.logIn();
		// Logout is the drawer's last entry.
		tapDrawer(topics, LOGOUT);
		MainActivity login = Host.follow(MainActivity.class);

		assertNull(MyApplication.getUtente());
		// The saved user file is deleted, so the next start shows the form.
		assertFalse(new File(topics.getFilesDir(), topics.getString(R.string.mast_user_serialized_object_name)).exists());
		assertTrue(topics.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_container).getVisibility());
		// The fields come back empty, not filled with the last user's credentials.
		assertEquals("", text(login, R.id.login_username));
		assertEquals("", text(login, R.id.login_password));
		// With no user, the notification leads to the login screen instead.
		assertEquals(MainActivity.class.getName(), notificationOpens().getComponent().getClassName());
	}
}
