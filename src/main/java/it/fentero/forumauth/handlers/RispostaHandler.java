/*
 * Posts a reply to a topic the way the mobile site's form would, then reports a boolean to the
 * receiver on the thread that built the handler. The result is true only when the site's
 * confirmation page comes back. The hidden form fields come from the PostReply and the session
 * cookies from the shared client. handleResponse reads the page and checkResponse decides the
 * result.
 */
package it.fentero.forumauth.handlers;

import android.content.Context;

import it.fentero.forumauth.beans.PostReply;
import it.fentero.forumauth.receivers.RispostaReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RispostaHandler extends BaseHandler {

	protected RispostaReceiver receiver;
	private boolean esito;
	private PostReply reply;
	private String url;

	public RispostaHandler(Context context, String url, PostReply reply) 
	{
		// The context must implement RispostaReceiver.
		super(context, url, "POST");
		this.reply = reply;
		this.url = url;
		this.receiver = (RispostaReceiver) context;
	}

	@Override
	public void run() {

		try {
			
			// SIMULIAMO QUELLO CHE FA IL BROWSER MOBILE
			HttpPost post = new HttpPost(this.url);

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// With no reply or no form params the body is empty. Otherwise the fixed post field
			// goes first, then every reply param in order.
			if(this.reply != null && this.reply.getFormparams() != null){
				params.add(new BasicNameValuePair("post", "Inviare"));
	
				// SET RISPOSTA PARAMS
				for(NameValuePair p : this.reply.getFormparams())
					params.add(p);
			}

			post.setEntity(new UrlEncodedFormEntity(params));
			
			// Per recuperare la response
			this.httpmethod = post;
			
			// Sets the agent on the shared client's params, so it stays for every later request
			// until another handler changes it.
			HttpProtocolParams.setUserAgent(BaseHandler.httpClient.getParams(), BaseHandler.MOBILE_USER_AGENT);
			// handleResponse runs inside execute and posts the result; only an exception thrown
			// out of execute reaches the catch, which reports false.
			httpClient.execute(post, this);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			this.handler.post(new Runnable(){
				@Override
				public void run() {
					receiver.callBackHandlerRisposta(false);
				}
			});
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
		
			// Bytes are decoded with the platform default charset.
			String response = new String(os.toByteArray());
			
			// PROCESS 
			checkResponse(response);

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

		// Always posts, even when reading or parsing failed, in which case esito stays false.
		this.handler.post(new Runnable(){

			@Override
			public void run() {
				receiver.callBackHandlerRisposta(esito);
			}
		});

		return res;
	}

	
	/**
	 * Sets esito true only when the page has a page-body element whose first message_text starts
	 * with the success text and the title equals the success title. A missing page-body sets
	 * false, and any other mismatch leaves esito unchanged.
	 */
	private void checkResponse(String response) {
	
		Document doc = Jsoup.parse(response);
		if(doc != null){
			String title = doc.title();

			Element e = doc.getElementById("page-body");
			if(e == null){
				// CHECK AUTHENTICATION
				esito = false;
			}else{
				// MESSAGGIO IMMESSO
				e = e.getElementsByClass("message_text").first();
				if(e != null){
					String message_success = "Il tuo messaggio è stato inserito con successo";
					
					String title_success = "Informazione";
					
					if(title_success.equals(title) && e.text() != null && e.text().startsWith(message_success))
						esito = true;	
				}
				
			}		
		}
	}
	
}
