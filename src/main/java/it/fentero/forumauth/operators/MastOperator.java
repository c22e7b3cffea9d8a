/*
 * Holds the forum's fixed URLs and builds the login URL by putting the URL-encoded username and
 * password into the $[...] placeholders of LOGIN_BASE_URL, then appending LOGIN_EXTRA_PARAMS.
 */
package it.fentero.forumauth.operators;

import java.net.URLEncoder;
import java.util.regex.Matcher;

public class MastOperator {
	
	public static final String URL_FORUM_BASE_PATH = "http://forum.example";
	
	/**
	 * The $[username] and $[password] markers are literal text that getUrlLogin replaces, so they
	 * must stay spelled exactly as its patterns expect.
	 */
	public static final String LOGIN_BASE_URL = "http://forum.example/login?username=$[username]&password=$[password]";	
	
	public static final String LOGIN_EXTRA_PARAMS = "&autologin=on&login=Accedi&redirect=&query=";
	
	//Topic "Elenco Presenze per l'anno 2014 agli allenamenti ed eventi"
	public static final String URL_LISTA_UTENTI = "http://forum.example/t2302-elenco-presenze-per-l-anno-2014-agli-allenamenti-ed-eventi";
	
	public static final String URL_ARCHIVIO_PRESENZE_2014 = "http://forum.example/t2302-elenco-presenze-per-l-anno-2014-agli-allenamenti-ed-eventi";
	
	
	//Sezione "Addestramento"
	public static final String URL_TOPICS_ADDESTRAMENTO = "http://forum.example/f8-sezione-addestramento";
	
	
	public static String getUrlLogin(String username, String password){
		// Stays null, and is returned as null, when either credential is null.
		String urlLogin = null;
		if((username != null) && (password != null)){
			// credentials are URL-encoded, so '&', '#', '+' or a space stay in their value
			urlLogin = LOGIN_BASE_URL.replaceAll("\\$\\[username\\]", Matcher.quoteReplacement(URLEncoder.encode(username)));
			// The pattern escapes '$' and '[' because replaceAll reads it as a regex.
			urlLogin = urlLogin.replaceAll("\\$\\[password\\]", Matcher.quoteReplacement(URLEncoder.encode(password)));
			// Appended only after both substitutions, so the URL always ends with "&query=".
			urlLogin += LOGIN_EXTRA_PARAMS;
		}
		return urlLogin;
	}
	
}
