/*
 * Fetches the fixed topic list page with the mobile user agent. It turns each mobile_item of the
 * first announcement block into a Topic with its link, locked flag, title, description and last
 * message. The list, possibly empty, goes to the fragment's receiver through the Handler on the
 * constructing thread. Null goes there only when the request itself fails.
 */
package it.fentero.forumauth.handlers;

import android.content.Context;
import android.support.v4.app.Fragment;

import it.fentero.forumauth.beans.Topic;
import it.fentero.forumauth.operators.MastOperator;
import it.fentero.forumauth.receivers.TopicsReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.HttpProtocolParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TopicsHandler extends BaseHandler {

	private List<Topic> topics;	
	protected TopicsReceiver receiver;

	public TopicsHandler(Fragment frag, Context context) {
		// The fragment must implement TopicsReceiver, while the context only serves BaseHandler.
		super(context, MastOperator.URL_TOPICS_ADDESTRAMENTO, "POST");
		this.receiver = (TopicsReceiver) frag;
	}

	@Override
	public void run() {
		try {
			HttpProtocolParams.setUserAgent(BaseHandler.httpClient.getParams(), BaseHandler.MOBILE_USER_AGENT);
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

			parseTopics(response);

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

		this.handler.post(new Runnable(){

			@Override
			public void run() {
				receiver.callBackHandlerTopics(topics);
			}
		});

		return res;
	}

	private void parseTopics(String response) {

		// Created before parsing, so a page that can't be parsed still yields an empty list rather
		// than null.
		this.topics = new LinkedList<Topic>();
		
		Document doc = Jsoup.parse(response);
		if(doc != null){

			// A page with no announcement element makes first() return null and throw.
			// handleResponse catches it, and the empty list is delivered.
			Elements maincontent = doc.getElementsByClass("announcement")
					.first()
					.getElementsByClass("mobile_item");

			if(maincontent != null && maincontent.size() > 0){

				for(Element e: maincontent){

					Topic t = new Topic();

					Element element = e.select("a").first();
					if(element != null){
						t.setHref(element.attr("href"));
						// The locked flag comes from the class of the item's first link.
						if(element.hasClass("folder_locked"))
							t.setLocked(true);
					}

					element = e.getElementsByClass("mobile_subtitle")
							.first();
					if(element != null)
						t.setTitolo(element.text());

					element = e.getElementsByClass("mobile_comment")
							.first();
					if(element != null)
						t.setDescrizione(element.text());

					// With only one mobile_comment, the description and the last message get the
					// same text.
					element = e.getElementsByClass("mobile_comment")
							.last();
					if(element != null)
						t.setLastMessage(element.text());

					topics.add(t);
				}
			}
		}
	}

	// No response came: the receiver is told as when the response can't be read.
	private void failed() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				receiver.callBackHandlerTopics(null);
			}
		});
	}
}
