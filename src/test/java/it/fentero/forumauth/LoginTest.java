/*
 * Checks the login screen end to end against the forum server: each test starts from Host.reset
 * and a fresh MainActivity, types credentials, clicks, then waits for TopicsActivity or for the
 * error the form shows. The saved user and user-list files are read back from the app's files
 * directory under the same resource names the app uses, so they show exactly what the app wrote.
 */
package it.fentero.forumauth;

import static it.fentero.forumauth.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.fentero.forumauth.actions.MainActivity;
import it.fentero.forumauth.actions.TopicsActivity;
import it.fentero.forumauth.application.MyApplication;
import it.fentero.forumauth.beans.ListaUtenti;
import it.fentero.forumauth.beans.Utente;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private MainActivity login;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		login = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Only fills and clicks; waiting is left to the caller, so a test can check what the screen
	 * shows before anything arrives.
	 */
	private void logIn(String username, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	private File file(int name) {
		// The app's private files directory and the file name the app takes from its string
		// resources.
		return new File(login.getFilesDir(), login.getString(name));
	}

	private ListaUtenti savedUsers() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(R.string.mast_users_serialized_object_name)))) {
			return (ListaUtenti) in.readObject();
		}
	}

	@Test
	public void logsInReadsTheProfileAndDownloadsTheUsers() throws Exception {
		logIn(Host.USERNAME, Host.PASSWORD);
		Host.follow(TopicsActivity.class);

		Utente utente = MyApplication.getUtente();
		// the id has two digits: all of them are read from the login cookie
		assertEquals("12", utente.getId());
		assertEquals("http://forum.example/avatars/12.png", utente.getImageUrl());
		assertTrue(file(R.string.mast_user_serialized_object_name).exists());
		// The progress label counts user profiles fetched out of the list's length: three users,
		// all three done.
		assertEquals("3 di 3", text(login, R.id.login_progressbar_label));
		ListaUtenti users = savedUsers();
		assertEquals(3, users.size());
		assertEquals("153", users.get(2).getId());
		assertEquals("giulia", users.get(2).getUsername());
		// The total is kept as the list's text, leading space included.
		assertEquals(" 1", users.get(2).getPresenze());
	}

	@Test
	public void theCredentialsGoInTheFormBodyAndMayHoldAnyCharacter() throws Exception {
		// Plus, space, ampersand and hash must all survive form encoding.
		logIn("giulia", "verdi+153 &#");
		Host.follow(TopicsActivity.class);
		assertEquals("153", MyApplication.getUtente().getId());

		// The first request recorded is the login POST.
		HttpRequest request = Host.network.sent.get(0);
		assertEquals("/login", request.getRequestLine().getUri());
		String form = EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity());
		// Form encoding turns "+" into %2B, the space into "+", "&" into %26 and "#" into %23;
		// startsWith because more fields follow autologin.
		assertTrue(form, form.startsWith("username=giulia&password=verdi%2B153+%26%23&autologin=on"));
	}

	@Test
	public void aProfileOrUsersListThatCantBeFetchedShowsTheFormAgain() throws Exception {
		// Only the profile request fails; the form comes back with its error message.
		Host.network.failing = "/u12stats";
		logIn(Host.USERNAME, Host.PASSWORD);
		Host.runUntil(() -> Host.shows(login, "Impossibile recuperare il profilo, riprova !"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_container).getVisibility());

		// Now the user list fails instead; the toast says so, and the form stays.
		Host.network.failing = "/t2302";
		// The fields still hold the credentials typed above, so a second click logs in again.
		login.findViewById(R.id.login_button).performClick();
		Host.runUntil(() -> "Impossibile recuperare la lista utenti".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_container).getVisibility());

		// one user's profile that fails leaves that user as the list gives it
		Host.network.failing = "/u153";
		login.findViewById(R.id.login_button).performClick();
		Host.follow(TopicsActivity.class);
		assertEquals("153", savedUsers().get(2).getId());
		// The user keeps the list's id but has no username, since the profile that gives it was
		// not read.
		assertEquals(null, savedUsers().get(2).getUsername());
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordIsToldAndTheFormShownAgain() throws Exception {
		logIn(Host.USERNAME, "");
		// Checked at once with no looper step, so the empty-field check runs on the click itself,
		// before any request.
		assertTrue(Host.shows(login, "Inserisci username e password !"));

		logIn(Host.USERNAME, "sbagliata");
		Host.runUntil(() -> Host.shows(login, "Username o password non corretti, riprova !"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_container).getVisibility());
		// A refused login leaves no user behind.
		assertEquals(null, MyApplication.getUtente());
	}

	@Test
	public void aSavedUserLogsInAloneAndTheUsersListIsDownloadedOnlyOnceAWeek() throws Exception {
		logIn(Host.USERNAME, Host.PASSWORD);
		Host.follow(TopicsActivity.class);
		ListaUtenti users = savedUsers();
		// Forgets only the in-memory user; the saved user file stays.
		MyApplication.removeUtente();

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A saved user means the form stays hidden and login goes on alone.
		assertEquals(View.GONE, again.findViewById(R.id.login_container).getVisibility());
		Host.follow(TopicsActivity.class);
		assertEquals("12", MyApplication.getUtente().getId());
		// An unchanged timestamp means the list, under a week old, was not downloaded again.
		assertEquals(users.getLastUpdate(), savedUsers().getLastUpdate());

		// 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms; the long factor keeps the product in long
		// arithmetic.
		Date eightDaysAgo = new Date(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		users.setLastUpdate(eightDaysAgo);
		// Writes the aged list back where the app reads it, so the next start sees it as eight
		// days old.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(R.string.mast_users_serialized_object_name)))) {
			out.writeObject(users);
		}
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.follow(TopicsActivity.class);
		// A newer timestamp proves the stale list was downloaded and saved again.
		assertTrue(savedUsers().getLastUpdate().after(users.getLastUpdate()));
	}

	@Test
	public void theForumAndWebsiteEntriesOpenTheirAddresses() {
		login.findViewById(R.id.login_forum_container).performClick();
		// Robolectric records the started intent instead of opening a browser, so its action and
		// address can be checked.
		Intent forum = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals("http://forum.example", forum.getDataString());

		login.findViewById(R.id.login_site_container).performClick();
		Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(login.getString(R.string.mast_website_url), site.getDataString());
		// Opening a link leaves the login screen running.
		assertFalse(login.isFinishing());
	}
}
