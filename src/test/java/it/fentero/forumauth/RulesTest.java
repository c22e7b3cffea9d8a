/*
 * Feeds the parsing and rule code single inputs with no network: Topic gets posts directly,
 * MastOperator builds a login address, and the handlers are given ready-made pages through
 * handleResponse. Answers is the receiver and Context each handler reports to. The handlers'
 * callbacks arrive through the main looper, so every handler test idles it before reading the
 * answer.
 */
package it.fentero.forumauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.fentero.forumauth.beans.ListaUtenti;
import it.fentero.forumauth.beans.Post;
import it.fentero.forumauth.beans.Topic;
import it.fentero.forumauth.handlers.RispostaHandler;
import it.fentero.forumauth.handlers.UtentiHandler;
import it.fentero.forumauth.operators.MastOperator;
import it.fentero.forumauth.receivers.RispostaReceiver;
import it.fentero.forumauth.receivers.UtentiReceiver;

import java.util.Map;

/** The rules that the jobs rest on, each fed the pages or posts that make its branches. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** Takes the handlers' answers, as the app's screens do. */
	static class Answers extends ContextWrapper implements UtentiReceiver, RispostaReceiver {
		/**
		 * Null until the callback runs; a test that reads them earlier sees null.
		 */
		ListaUtenti utenti;
		Boolean risposta;

		Answers() {
			// Wraps the application, so a handler can use it wherever it needs a Context.
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void callBackHandlerUtenti(ListaUtenti listaUtenti) {
			utenti = listaUtenti;
		}

		@Override
		public void callBackHandlerRisposta(boolean esito) {
			risposta = esito;
		}
	}

	private static BasicHttpResponse page(String html) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// Each test passes only the part after the opening title tag; the prefix gives every page
		// the same start.
		response.setEntity(new StringEntity("<html><head><title>" + html, "UTF-8"));
		return response;
	}

	private static Post post(String userid, String testo) {
		Post post = new Post();
		post.setUserid(userid);
		post.setTesto(testo);
		return post;
	}

	@Test
	public void aPostCountsAsPresentOrAbsentByItsWordsAndAUsersFirstMatchingPostIsKept() {
		Topic topic = new Topic();
		// A topic with no posts has no map yet, not an empty one.
		assertNull(topic.getPresenti());
		// Matching ignores case and may find the word on a later line of the post, as the last two
		// posts show.
		topic.addPost(post("1", "Ci sarò, PRESENTE"));
		topic.addPost(post("2", "ok"));
		topic.addPost(post("3", "assente"));
		topic.addPost(post("4", "Sono al lavoro"));
		topic.addPost(post("5", "Negativo"));
		// A post that matches no word counts nowhere.
		topic.addPost(post("6", "Forse"));
		Post first = post("7", "ok alle 15");
		// A user's first matching post is the one kept; a later present post of the same user is
		// ignored, while a later absent post still enters the other map, so one user can be in
		// both.
		topic.addPost(first);
		topic.addPost(post("7", "negativo, imprevisto"));
		topic.addPost(post("7", "presente comunque"));
		topic.addPost(post("8", "Ci sarò\nPresente"));
		topic.addPost(post("9", "Purtroppo\nassente"));

		Map<String, Post> presenti = topic.getPresenti();
		Map<String, Post> assenti = topic.getAssenti();
		// Key order follows the order the posts were added.
		assertEquals("[1, 2, 7, 8]", presenti.keySet().toString());
		assertEquals("[3, 4, 5, 7, 9]", assenti.keySet().toString());
		assertEquals(first, presenti.get("7"));
	}

	@Test
	public void credentialsGoIntoTheLoginAddressEncoded() {
		assertEquals("http://forum.example/login?username=a%241b&password=c%5Cd%24%5Busername%5D"
				+ "&autologin=on&login=Accedi&redirect=&query=", MastOperator.getUrlLogin("a$1b", "c\\d$[username]"));
		// A null password gives no address at all.
		assertNull(MastOperator.getUrlLogin("a", null));
	}

	@Test
	public void theUsersListKeepsEachLineThatStartsWithAnId() throws Exception {
		Answers answers = new Answers();
		// "[007]" gives id 7 with its zeros dropped; "[12" without its closing bracket and the
		// line with no "[" are dropped; "[x]" is kept with a null id, so three users remain.
		new UtentiHandler(answers, null).handleResponse(page("Elenco</title></head><body><div id=\"main-content\">"
				+ "<div class=\"post\"><div class=\"postbody\"><div class=\"content\"><span>[007] Mario: 3<br />"
				+ "[12 Luca: 2<br />[153] Giulia<br />Totali aggiornati<br />[x] Anna: 4</span></div></div></div>"
				+ "</div></body></html>"));
		// Delivers the callback the handler posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, answers.utenti.size());
		assertEquals("7", answers.utenti.get(0).getId());
		assertEquals(" 3", answers.utenti.get(0).getPresenze());
		assertEquals("153", answers.utenti.get(1).getId());
		// A line with no colon part leaves the total null.
		assertNull(answers.utenti.get(1).getPresenze());
		assertNull(answers.utenti.get(2).getId());
		assertEquals(" 4", answers.utenti.get(2).getPresenze());
	}

	private static boolean answer(String html) throws Exception {
		Answers answers = new Answers();
		new RispostaHandler(answers, "http://forum.example/post?", null).handleResponse(page(html));
		shadowOf(Looper.getMainLooper()).idle();
		// Unboxing throws if the handler never answered.
		return answers.risposta;
	}

	@Test
	public void aReplyIsTakenOnlyWhenTheForumSaysSo() throws Exception {
		assertTrue(answer("Informazione</title></head><body><div id=\"page-body\"><p class=\"message_text\">"
				+ "Il tuo messaggio è stato inserito con successo. Torna</p></div></body></html>"));
		// not logged in: the login page, with no page-body
		assertFalse(answer("Accesso</title></head><body><form id=\"login\"></form></body></html>"));
		// A page-body message other than the success sentence is refused.
		assertFalse(answer("Errore</title></head><body><div id=\"page-body\"><p class=\"message_text\">"
				+ "Questo argomento è chiuso</p></div></body></html>"));
		// The success sentence alone, under an error title and without the text after it, is
		// refused too.
		assertFalse(answer("Errore</title></head><body><div id=\"page-body\"><p class=\"message_text\">"
				+ "Il tuo messaggio è stato inserito con successo.</p></div></body></html>"));
	}
}
