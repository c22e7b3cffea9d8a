/*
 * Downloads one topic page with the desktop user agent and turns it into a Topic. The Topic holds
 * one Post per post block, with its author and text, plus either the hidden fields of the quick
 * reply form, which RispostaHandler later sends, or a locked flag. The run method starts the
 * request, and handleResponse reads the body and calls parseTopic. The Topic, or null, reaches the
 * receiver through the Handler on the constructing thread.
 */
package it.fentero.forumauth.handlers;

import android.content.Context;

import it.fentero.forumauth.beans.Post;
import it.fentero.forumauth.beans.PostReply;
import it.fentero.forumauth.beans.Topic;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.receivers.TopicReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.HttpProtocolParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TopicHandler extends BaseHandler {

	protected TopicReceiver receiver;

	/**
	 * Stays null when the page has no main-content or no posts, so the receiver gets null just as
	 * on failure.
	 */
	private Topic topic;	

	public TopicHandler(Context context, String url) {
		// The page is fetched with a POST; the context must implement TopicReceiver.
		super(context, url, "POST");
		this.receiver = (TopicReceiver) context;
	}

	@Override
	public void run() {
		
		System.out.println("Topic handler execute");
		try {
			HttpProtocolParams.setUserAgent(BaseHandler.httpClient.getParams(), BaseHandler.DESKTOP_USER_AGENT);
			// Only exceptions thrown out of execute land in the catches below, since
			// handleResponse swallows its own.
			httpClient.execute(this.httpmethod, this);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			failed();
		} catch (IOException e) {
			e.printStackTrace();
			failed();
		}

	}

	@Override
	public HttpResponse handleResponse(HttpResponse res)
			throws ClientProtocolException, IOException {

		InputStream is = null;
		ByteArrayOutputStream os = null;
		try {
			HttpEntity entity = res.getEntity();
			is = entity.getContent();
			os = new ByteArrayOutputStream();

			byte[] buffer = new byte[512];
			int len;
			while ((len = is.read(buffer)) != -1)
				os.write(buffer, 0, len);

			String response = new String(os.toByteArray());

			parseTopic(response);

		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(is != null)
					is.close();
			} catch(Exception ex) {}

			try {
				if(os != null)
					os.close();
			} catch(Exception ex) {}
		}

		// Posts even when parsing stopped part way; the receiver then gets the posts added so far,
		// or null.
		this.handler.post(new Runnable(){

			@Override
			public void run() {
				receiver.callBackHandlerTopic(topic);
			}
		});

		return res;
	}

	private void parseTopic(String response) {

		Document doc = Jsoup.parse(response);
		if(doc != null){

			Element maincontent = doc.getElementById("main-content");
			if(maincontent != null){

				Elements posts = maincontent.getElementsByClass("post");
				if(posts != null && posts.size() > 0){
					this.topic = new Topic();
					// Counts the post blocks on this page only.
					this.topic.setTotaleRisposte(posts.size());

					for(Element e : posts){

						Post post = new Post();
						Element element = e.getElementsByClass("postbody").first();

						// TITLE
						post.setTitolo(element.getElementsByClass("author").first().text());

						// TESTO
						Element cont = element.getElementsByClass("content").first();
						if(cont != null){
							post.setTesto(cont.text());
							post.setTestohtml(cont.html());
						}

						// AUTORE
						element = e.getElementsByClass("postprofile").first();
						if(element != null){

							Utente utente = new Utente();

							// Uses the links whose href starts with /u. The first gives the id and
							// avatar, and the second, if any, gives the name.
							Elements elements = element.select("a[href^=/u]");
							// a guest's profile has no user links, so the post gets no author
							if(elements != null && elements.size() > 0){
								element = elements.get(0);

								// ID
								String id = element.attr("href");
								if(id != null) {
									// A DX DI "/u"
									id = id.trim().substring(2);
									utente.setId(id);
									post.setUserid(id);
								}

								// IMAGE
								element = element.select("img").first();
								if(element != null){
									String img = element.attr("src");
									if(img != null)
										utente.setImageUrl(img);	
								}								

								// NOME
								String nome = elements.size() > 1 ? elements.get(1).text() : null;
								if(nome != null)
									utente.setNome(nome);

								post.setUtente(utente);
							}
						}
						this.topic.addPost(post);
					}

					// IF LOCKED -> NO LIST PARAMS
					Element element = maincontent.getElementById("quick_reply");
					if(element != null){
						PostReply reply = new PostReply();

						Elements inputs = element.select("input[type=hidden]");
						if(inputs != null){
							for(Element param : inputs)
								reply.addParam(param.attr("name"), param.val());
						}
						
						this.topic.setPostReply(reply);
					}else{
						this.topic.setLocked(true);
					}
				}
			}
		}
	}

	// No response came: the receiver is told as when the response can't be read.
	private void failed() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				receiver.callBackHandlerTopic(null);
			}
		});
	}
}
