/*
 * Sets up each test's process and drives the app the way Android would. reset must run first in
 * every test: it starts forum.ForumServer, empties the shared HTTP client's cookies and puts a
 * fresh Network on it, which tests then read or set to make requests fail. runUntil pumps the main
 * looper while the app's background threads work, follow turns the next started activity into a
 * live one, and logIn chains both through the real login screen.
 */
package it.fentero.forumauth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import it.fentero.forumauth.actions.MainActivity;
import it.fentero.forumauth.actions.TopicsActivity;
import it.fentero.forumauth.application.MyApplication;
import it.fentero.forumauth.handlers.BaseHandler;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric: the stand-in forum, the main looper kept running while
 * the app's handler threads work, and the activities that the app starts.
 */
public final class Host {

	/**
	 * The credentials the forum accepts; LoginTest expects user id 12 after logging in with them.
	 */
	public static final String USERNAME = "luca", PASSWORD = "luca2014";

	/** Sees each request that the app sends; one whose address holds failing fails as with no network. */
	public static final class Network implements HttpRequestInterceptor {
		/**
		 * Written from the app's background threads while the test thread reads it, hence the
		 * copy-on-write list.
		 */
		public final List<HttpRequest> sent = new CopyOnWriteArrayList<>();
		/**
		 * A request URI holds no raw space, so this default fails nothing until a test sets a
		 * path.
		 */
		public volatile String failing = "no address";

		@Override
		public void process(HttpRequest request, HttpContext context) throws IOException {
			sent.add(request);
			// The interceptor runs before the request is sent, so the exception reaches the app's
			// handler as a failed execute.
			if (request.getRequestLine().getUri().contains(failing))
				throw new IOException("no network");
		}
	}

	public static Network network;

	/** Starts the stand-in forum and forgets what an earlier test left in the process. */
	public static void reset() throws Exception {
		forum.ForumServer.start();
		// The same client the app's handlers use, so cookies and interceptors set here are the
		// app's own.
		DefaultHttpClient client = (DefaultHttpClient) BaseHandler.createHttpClient(null);
		client.getCookieStore().clear();
		// Drops the previous test's Network, so interceptors don't pile up and an old list doesn't
		// keep recording.
		client.removeRequestInterceptorByClass(Network.class);
		network = new Network();
		client.addRequestInterceptor(network);
		// Forgets the user held in memory, so a test starts logged out unless a saved user file
		// brings one back.
		MyApplication.removeUtente();
	}

	/** Runs the main looper, and its clock, until the condition holds; fails after fifteen seconds. */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Advances the looper's clock by 10 ms and runs what falls due, so delayed posts and
			// animations move on too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the app did not get there in time");
			// Real time for the app's background threads, which the looper's clock does not drive.
			Thread.sleep(10);
		}
	}

	/** Waits for the activity that the app starts next and starts it, as Android does. */
	public static <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// peek leaves the intent in place; getNextStartedActivity below takes it, so each follow
		// waits for a fresh start.
		runUntil(() -> app.peekNextStartedActivity() != null);
		Intent intent = app.getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Passing the intent gives the activity its extras; setup runs it through create, start
		// and resume.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Logs in through the login screen, as a user does, and returns the screen that follows. */
	public static TopicsActivity logIn() throws InterruptedException {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(USERNAME);
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		return follow(TopicsActivity.class);
	}

	/** Whether a view that shows this text is visible on the activity's screen. */
	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	private static boolean shows(View view, String text) {
		// isShown is false if this view or any ancestor is hidden, so a hidden subtree is skipped
		// whole.
		if (!view.isShown())
			return false;
		// Only an exact match of the whole text counts.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View parent, int id) {
		// Searches the given view's subtree; a missing id throws NullPointerException, a view that
		// isn't a TextView ClassCastException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
