package it.fentero.forumauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.fentero.forumauth.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	@Test
	public void logsInAndDownloadsTheUsers() throws Exception {
		Host.logIn();
		assertNotNull(MyApplication.getUtente());
		assertEquals("12", MyApplication.getUtente().getId());
	}
}
