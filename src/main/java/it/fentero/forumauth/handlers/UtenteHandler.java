/*
 * Fetches a user's profile page over HTTP, scrapes the avatar URL, username and statistics HTML
 * into an Utente, and hands the result to an UtenteReceiver through the inherited handler. run
 * sets a mobile user agent and executes the request with this object as the response handler, so
 * handleResponse reads the body and calls parseUtente. Each outcome, a transport failure included,
 * ends in callBackHandlerUtente. The utente and login fields carry the state from the request
 * thread to that callback, and saveUtenteInCacheFile serializes a given Utente to a private app
 * file.
 */
package it.fentero.forumauth.handlers;

import android.content.Context;

import it.fentero.forumauth.R;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.receivers.UtenteReceiver;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.HttpProtocolParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class UtenteHandler extends BaseHandler {

	private Utente utente;
	/**
	 * True only when the constructor without an Utente was used; it is passed back with the
	 * callback so the receiver can tell the two kinds of request apart.
	 */
	private boolean login;
	/**
	 * Field initializers run after super(...) returns, so this reads the context as the superclass
	 * constructor left it.
	 */
	private final String fileName = context.getString(R.string.mast_user_serialized_object_name);
	
	protected UtenteReceiver receiver;
	
	public UtenteHandler(Context context, String url) {
		super(context, url);
		this.receiver=(UtenteReceiver) context;
		this.login=true;
	}
	
	public UtenteHandler(Context context, String url, Utente utente) {
		super(context, url);
		this.receiver=(UtenteReceiver) context;
		this.utente=utente;
	}

	

	@Override
	public void run() {
		try {
			HttpProtocolParams
					.setUserAgent(
							httpClient.getParams(),
							MOBILE_USER_AGENT);
			// The client calls back into handleResponse on this thread; transport errors land in
			// the catch blocks instead.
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
		InputStream is=null;
		ByteArrayOutputStream bos=null;
		try {
			HttpEntity entity = res.getEntity();

			is = entity.getContent();

			 bos = new ByteArrayOutputStream();
			byte[] bbuf = new byte[512];
			for (int read = 0; (read = is.read(bbuf)) != -1;) {
				bos.write(bbuf, 0, read);
			}
			// No charset is given, so the bytes are decoded with the platform default.
			String htmltext = new String(bos.toByteArray());

			parseUtente(htmltext);
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			 try {
				 if (is!=null)
					 is.close();
					 }catch (Exception e) {
					 }
		        try {
		        	if (bos!=null)
		        		bos.close();
		        }catch (Exception e) {
				 }
		}
		// Posted even when reading or parsing threw, so the receiver gets a callback either way;
		// utente may then be null or only partly filled.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				receiver.callBackHandlerUtente(utente,login);
			}
		});
		return res;
	}

	private void parseUtente(String htmltext) {
		Document doc = Jsoup.parse(htmltext);
		if (doc!=null)
		{
			// With the login constructor no Utente exists yet, so one is created here.
			if (this.utente==null)
				this.utente=new Utente();
			try {
				Element element=doc.getElementById("profile-advanced-right");
				// Without this element the page is not treated as a profile, and the Utente keeps
				// whatever fields it already had.
				if (element !=null)
				{
					String imgurl=element.select("img").first().attr("src");
					if (imgurl!=null)
					{
						utente.setImageUrl(imgurl);
					}
					element=doc.getElementById("main-content");
					element=element.select("h1.page-title").first();
					if (element!=null)
					{
						element=element.select("strong").first();
						utente.setUsername(element.text());
					}
					element=doc.getElementById("cp-main");
					utente.setStatistiche(element.html());
				}
					
			} catch (Exception e) {
				// A missing img, page title, strong or cp-main element throws inside the block;
				// fields set before the throw are kept.
				e.printStackTrace();
				System.out.println("Parse user exception");
			}
			
		    
		}
	}
	
	public void saveUtenteInCacheFile(Utente utente	){
		if (fileName != null) {
			// MODE_PRIVATE replaces the previous file on each save; Utente must be Serializable.
			try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
				// The try-with-resources still closes fos if writeObject throws.
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(utente);
				os.close();
				
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("-> Unable to serialize User");
			}
		}
	}

	// No response came: the receiver is told as when the response can't be read.
	private void failed() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				receiver.callBackHandlerUtente(utente,login);
			}
		});
	}
}
