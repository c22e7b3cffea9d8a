/*
 * Downloads a forum page as a desktop browser and turns the first post's text into a ListaUtenti
 * with one Utente per bracketed line, then posts the list to an UtentiReceiver through the
 * inherited handler. run executes the request with this object as the response handler, so
 * handleResponse reads the body, calls parseUtenti and posts the callback, while a transport
 * failure posts null instead. The receiver is the fragment or the context, depending on the
 * constructor. getUtentiFromCachedFile and saveUtentiInCacheFile read and write the list as a
 * serialized object in a private app file, apart from any request.
 */
package it.fentero.forumauth.handlers;

import android.content.Context;
import android.support.v4.app.Fragment;

import it.fentero.forumauth.R;
import it.fentero.forumauth.beans.ListaUtenti;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.receivers.UtentiReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.HttpProtocolParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class UtentiHandler extends BaseHandler {

	
	protected UtentiReceiver receiver;
	private ListaUtenti listaUtenti;
	private final String fileNameUtenti = context.getString(R.string.mast_users_serialized_object_name);
	
	/**
	 * Passes "POST" to the superclass, where the other constructor takes the superclass default;
	 * here the fragment, not the context, must implement UtentiReceiver or the cast throws
	 * ClassCastException.
	 */
	public UtentiHandler(Fragment fragment, Context context, String url) {
		super(context, url,"POST");
		this.receiver=(UtentiReceiver) fragment;
	}
	
	
	public UtentiHandler(Context context, String url) {
		super(context, url);
		this.receiver=(UtentiReceiver) context;
	}


	@Override
	public void run() {
		try {
			HttpProtocolParams
					.setUserAgent(
							httpClient.getParams(),
							DESKTOP_USER_AGENT);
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

			parseUtenti(htmltext);
			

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
		// Posted whatever the parse outcome: listaUtenti is an empty list if main-content is
		// missing, null if the post chain failed, and keeps its earlier value, at first null, if
		// reading the body threw.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				receiver.callBackHandlerUtenti(listaUtenti);
			}
		});
		return res;
	}
	
	private void parseUtenti(String htmltext) {
        Document doc = Jsoup.parse(htmltext);
        if (doc!=null){
        	// A fresh list on each parse, so entries never pile up across responses.
        	this.listaUtenti = new ListaUtenti();
        	Element maincontent=doc.getElementById("main-content");
        	if (maincontent !=null)
			{
        		try{
        			// If any link in this chain is missing, first() returns null and the next call
        			// throws, which the outer catch handles.
        			String htmlcontent=maincontent.getElementsByClass("post").first().getElementsByClass("postbody").first().select("div.content").first().select("span").first().html();
        			// Turning the br tags into newlines lets the BufferedReader split the post
        			// into one entry per line.
        			htmlcontent=htmlcontent.replaceAll("<br />", "\n");
        		    StringReader sreader = new StringReader(htmlcontent);
        		    BufferedReader reader = new BufferedReader(sreader);
                    String line;
                    while((line = reader.readLine()) != null) {
        				Utente utente = new Utente();
    					try{
            			// each user line starts with "[id]", attendances follow the last ':'
            			if(line.length()>0 && line.charAt(0)=='['){
    						// With no ']' the index is -1, substring throws, and the inner catch
    						// drops just this line.
    						int index=line.indexOf(']');
    						
    						String codiceutente=line.substring(1, index);
    						
    						// Non-numeric ids are left unset but the user is still added; numeric
    						// ones lose leading zeros, e.g. "[007] name: 12" gives id "7".
    						if (codiceutente.matches("^[0-9]+$")){
    							codiceutente=String.valueOf(Integer.parseInt(codiceutente));
    							utente.setId(codiceutente);
    						}
    						
    						int indexdp=line.lastIndexOf(':');
    						if (indexdp>0){
    							// Everything after the last ':' is kept as it is, so the example
    							// above gives presenze " 12" with its leading space.
    							String presenze=line.substring(indexdp+1,line.length());
    							utente.setPresenze(presenze);
    						}
            			}else{
            				// Null marks a line that does not start with '[', so it is skipped
            				// below.
            				utente=null;
            			}
    					}catch (Exception e) {
    						utente=null;
    						e.printStackTrace();
    						System.out.println("Parse user exception : "+line);
    					}
    					
    					
    					if (utente!=null)
    						listaUtenti.add(utente);
    				}
    					
    					
        					
                    
        		}catch(Exception e){
                	// A null list tells the receiver that the post structure was not found, which
                	// differs from an empty list.
                	listaUtenti=null;
                	e.printStackTrace();
                	System.out.println("Parse users exception");
                }

					
			}
		}
    }
	
	public ListaUtenti getUtentiFromCachedFile() {
		ListaUtenti object = null;
		if (fileNameUtenti == null) {
			return null;
		}
		// A missing file throws FileNotFoundException, which reaches the catch and yields null.
		try (FileInputStream fis = context.openFileInput(fileNameUtenti)) {
			
			if (fis!=null){
				ObjectInputStream input = new ObjectInputStream(fis);
				object = (ListaUtenti)input.readObject();
				input.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("-> Unable to de-serialize users list");
			object = null;
		}
		return object;
	}
	
	public void saveUtentiInCacheFile(ListaUtenti listaUtenti) {
		if (fileNameUtenti == null) {
			System.out.println("Save users in cache file : filename NULL");
			return;
		}
		try {
			// Stamps the caller's own list with the current time before writing, so the stored
			// copy records when it was saved.
			listaUtenti.setLastUpdate(new Date());
			try (FileOutputStream fos = context.openFileOutput(fileNameUtenti, Context.MODE_PRIVATE)) {
				ObjectOutputStream output = new ObjectOutputStream(fos);
				output.writeObject(listaUtenti);
				output.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("-> Unable to serialize users list");
		}
	}

	// No response came: the receiver is told as when the response can't be read.
	private void failed() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				receiver.callBackHandlerUtenti(null);
			}
		});
	}
}
