/*
 * Logs a user in by posting to the login URL and judging the result from the cookies then held in
 * the shared cookie store. It reports an Utente, or null, to the receiver on the thread that built
 * the handler. The run method moves the query parameters of the login URL into the form body
 * before sending. A cached Utente can also be read back from an app-private file.
 */
package it.fentero.forumauth.handlers;

import android.content.Context;

import it.fentero.forumauth.R;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.operators.MastOperator;
import it.fentero.forumauth.receivers.LoginReceiver;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;

public class LoginHandler extends BaseHandler {

	protected LoginReceiver receiver;
	private boolean auth;
	private Utente utente;
	private String username;
	private String password;
	
	// COOKIES
	private final String cookieAuthName = context.getString(R.string.cookie_auth_name);
	private final String cookieUserDataName = context.getString(R.string.cookie_user_data_name);
	
	// File Serializable
	private final String fileName = context.getString(R.string.mast_user_serialized_object_name);
	private final String fileNameUtenti = context.getString(R.string.mast_users_serialized_object_name);


	public LoginHandler(Context context,String username,String password) {
		super(context, MastOperator.getUrlLogin(username, password), "POST");
		// The context must implement LoginReceiver, or the cast throws.
		receiver = (LoginReceiver) context;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {

		this.auth = false;

		// Empty or null credentials clear the shared cookies first, so no earlier session can make
		// the check below report success.
		if(this.username == null 
		|| this.username.length() <= 0 
		|| this.password == null 
		|| this.password.length() <= 0)
			httpClient.getCookieStore().clear();
		
		try {
			// the credentials travel in the form body, not in the address
			URI uri = httpmethod.getURI();
			((HttpPost) httpmethod).setEntity(new UrlEncodedFormEntity(URLEncodedUtils.parse(uri, "UTF-8"), "UTF-8"));
			// Rebuilds the address from scheme, authority and path only, dropping the query now
			// that its parameters are in the body.
			httpmethod.setURI(new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, null));
			// Passing this as response handler makes execute return the response itself through
			// BaseHandler.handleResponse.
			HttpResponse res = httpclient.execute(httpmethod, this);
			if(res != null) {
				StatusLine statusLine = res.getStatusLine();
				if(statusLine.getStatusCode() == 200){
					// Reads the static shared store, which holds cookies from this response and
					// from any earlier request.
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					if(cookies != null && cookies.size() > 0){
						for(Cookie c : cookies){

							if(this.cookieAuthName.equals(c.getName()))
								auth = true;

							if(this.cookieUserDataName.equals(c.getName())){

								this.utente = new Utente();

								// Any exception while parsing ends the loop through the catch
								// below, leaving auth as set so far.
								String idutente = getIdUtente(c.toString());
								if(idutente != null)
									this.utente.setId(idutente);
									
								this.utente.setUsername(this.username);
								this.utente.setPassword(this.password);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.handler.post(new Runnable(){

			@Override
			public void run() {
				// A user-data cookie without the auth cookie still yields null.
				if(!auth)
					utente = null;
				receiver.callBackHandlerLogin(utente);
			}
		});
	}

	/**
	 * Takes the text after "value:" up to the next ']' in the cookie's string form, URL-decodes
	 * it, splits it on ';' and returns the fourth piece between its first and last double quote.
	 * For example, a decoded value a;b;c;s:2:"42"; gives 42. Fewer than four pieces throw.
	 */
	private String getIdUtente(String rawCookie) throws Exception {
		int start = rawCookie.indexOf("value:");
		int end = rawCookie.indexOf(']', start);
		String cookieVal = rawCookie.substring(start+6, end);
		if(cookieVal != null){
			String[] splits = URLDecoder.decode(cookieVal, "UTF-8").trim().split(";");
			if(splits != null){
				String userid = splits[3];
				if(userid != null){
					return userid.substring(userid.indexOf('"') + 1, userid.lastIndexOf('"'));
				}									
			}
		}

		return null;
	}
	
	
	/**
	 * Returns the Utente serialized in the app-private file named by fileName, or null when the
	 * file is missing or can't be read as an Utente.
	 */
	public Utente getUtenteFromCachedFile(){
		Utente utenteSerializzato = null;
		if( this.fileName != null ){
			try (FileInputStream fis = context.openFileInput(this.fileName)) {
				if(fis != null){
					ObjectInputStream is = new ObjectInputStream(fis);			    
				    utenteSerializzato = (Utente) is.readObject();
				    is.close();
	            }
		        
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("-> Unable to de-serialize User");				
			}
		}
		return utenteSerializzato;	
	}
}
