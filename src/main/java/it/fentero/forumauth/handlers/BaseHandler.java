/*
 * Gives every request thread one shared HTTP client, so the login cookies set by one request go
 * out with later ones. A subclass is a Thread. Its constructor builds the GET or POST request and
 * a Handler on the calling thread. Its run method, on the new thread, executes the request with
 * the subclass itself as response handler and posts the outcome back through that Handler.
 */
package it.fentero.forumauth.handlers;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Subclasses override run to execute httpmethod and handleResponse to parse the reply. The default
 * handleResponse returns the response unchanged, so execute hands it back to the caller.
 */
public class BaseHandler extends Thread implements ResponseHandler<HttpResponse> {
	
	protected HttpClient httpclient;
	/**
	 * Null when the url given to the constructor is null.
	 */
	protected HttpRequestBase httpmethod;
	
	protected static final String MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/BuildID) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
	protected static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:26.0) Gecko/20100101 Firefox/26.0";
	
	/**
	 * Socket read timeout in milliseconds; connecting gets the 10000 below.
	 */
	private final static int SO_TIMEOUT = 8000;
	private final static int CONNECTION_TIMEOUT = 10000;
	
	protected Handler handler;
	protected Context context;
	// Shared client, so cookies (login session) are kept across handlers
	protected static DefaultHttpClient httpClient;

	public BaseHandler(Context context,String url){
		this(context, url, "GET");
	}
	
	public BaseHandler(Context context,String url,String method){
		this.context = context;
		// Always the shared static client, so httpclient and httpClient name the same object.
		this.httpclient = createHttpClient(context);
		if(url != null){
			// Only the exact string "POST" makes a POST; any other method, including null, gives a
			// GET.
			if ("POST".equals(method))
				this.httpmethod = new HttpPost(url);
			else
				this.httpmethod = new HttpGet(url);
		}
		// Bound to the looper of the thread running the constructor, usually the UI thread, so
		// callbacks posted from run execute there; a thread without a looper can't build it.
		this.handler = new Handler();
	}
	
	/**
	 * Builds the client only on the first call; later calls return the same instance with its
	 * cookie store, so a session set up by a login stays with every later request.
	 */
	public static synchronized HttpClient createHttpClient(Context context) 
	{
		if(httpClient == null)
		{
			synchronized (BaseHandler.class) 
			{
				try {
					//create the HttpParams; the handler threads share the client, so its connections
					//come from a thread-safe manager
					DefaultHttpClient client = new DefaultHttpClient();
					httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(client.getParams(),
							client.getConnectionManager().getSchemeRegistry()), client.getParams());
					HttpParams httpParams = httpClient.getParams();
					httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
					httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
					httpClient.setCookieStore(new BasicCookieStore());
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return httpClient;
	}

	@Override
	public HttpResponse handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		return response;
	}

}
