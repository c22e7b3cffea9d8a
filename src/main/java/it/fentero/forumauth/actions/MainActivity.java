/*
 * Login screen that either resumes a user cached on disk or takes credentials from the form, then
 * opens TopicsActivity after a chain of network steps. Each step starts a handler, the handler
 * reports back through one of the receiver callbacks, and that callback launches the next step.
 * The order is: login, then the member's own profile, then, only when the cached user list is
 * missing or stale, the user list followed by one profile request per listed user. Shared fields
 * hold the handler in flight, the logged-in user and the progress of the list walk, and the last
 * used credentials are kept in MAST_SHARED_PREFERENCES.
 */
package it.fentero.forumauth.actions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import it.fentero.forumauth.R;
import it.fentero.forumauth.application.MyApplication;
import it.fentero.forumauth.beans.ListaUtenti;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.beans.WebImageView;
import it.fentero.forumauth.handlers.LoginHandler;
import it.fentero.forumauth.handlers.UtenteHandler;
import it.fentero.forumauth.handlers.UtentiHandler;
import it.fentero.forumauth.operators.MastOperator;
import it.fentero.forumauth.receivers.LoginReceiver;
import it.fentero.forumauth.receivers.UtenteReceiver;
import it.fentero.forumauth.receivers.UtentiReceiver;

import java.util.Date;

import net.simonvt.messagebar.MessageBar;

public class MainActivity extends SherlockActivity implements LoginReceiver,
		UtenteReceiver, UtentiReceiver, OnClickListener {

	private MessageBar mMessageBar;
	
	private String username, password;
	
	/**
	 * One handler per step. Each is set to null once its callback has used the result, except
	 * during the list walk, where utenteHandler is replaced by the request for the next user.
	 */
	private LoginHandler handler = null;
	private UtenteHandler utenteHandler = null;
	private UtentiHandler utentiHandler = null;
	private SharedPreferences settings;
	
	private EditText editUsername, editPassword;
	private LinearLayout userContainer, loginContainer;
	private TextView user;
	private WebImageView userImage;
	
	/**
	 * utenteLogin is the user returned by the login step, later given the image URL from its
	 * profile. utenteSerializzato is the user read back from the cache file at start-up.
	 */
	private Utente utenteLogin, utenteSerializzato;
	/**
	 * listaUtenti is the downloaded list, walked by index. listaUtentiCompleta collects each
	 * profile returned during the walk and is the list saved to the cache.
	 */
	private ListaUtenti listaUtenti, listaUtentiCompleta;
	private ProgressBar progressbar, indeterminateProgressbar;	
	private TextView progressbarLabel;
	/**
	 * progressCount is both the number of profiles received so far and the index of the next user
	 * to request. progressStop is the list size, so the walk ends when the two are equal.
	 */
	private int progressCount, progressStop;
	
	/**
	 * Set from the CLEAR_PREFERENCES intent extra. When it is true and no cached user exists, the
	 * saved credentials are deleted instead of being prefilled.
	 */
	private boolean clearPreferences;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setStatusBarColor exists only from API 21, so this version guard is what the NewApi
		// suppression relies on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.actionbarDarkColor));    	 
		}
		
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);

		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_site_container).setOnClickListener(this);
		findViewById(R.id.login_forum_container).setOnClickListener(this);

		settings = getSharedPreferences("MAST_SHARED_PREFERENCES", MODE_PRIVATE);

		indeterminateProgressbar = (ProgressBar) findViewById(R.id.login_indeterminate_progressbar);
		progressbar = (ProgressBar) findViewById(R.id.login_progressbar);
		progressbarLabel = (TextView) findViewById(R.id.login_progressbar_label);

		mMessageBar = new MessageBar(this);

		userContainer = (LinearLayout) findViewById(R.id.login_user_container);
		loginContainer = (LinearLayout) findViewById(R.id.login_container);
		user = (TextView) findViewById(R.id.login_user);

		userImage = (WebImageView) findViewById(R.id.login_user_image);

		editUsername = (EditText) findViewById(R.id.login_username);
		editPassword = (EditText) findViewById(R.id.login_password);
		
		clearPreferences = getIntent().getBooleanExtra("CLEAR_PREFERENCES", false);

		// Every view must be bound before this call, because checkUser fills them straight away.
		checkUser();
	}

	private void checkUser()
	{
		// This handler only reads the cached user and is never started. username and password are
		// still unset at this point.
		handler = new LoginHandler(this, username, password);
		utenteSerializzato = handler.getUtenteFromCachedFile();

		if (utenteSerializzato != null)
		{
			if(utenteSerializzato.getUsername()!=null)
				user.setText(utenteSerializzato.getUsername());

			if(utenteSerializzato.getImageUrl()!=null)
				userImage.startLoading(utenteSerializzato.getImageUrl(), ScaleType.CENTER_CROP, false);
			
			userContainer.setVisibility(View.VISIBLE);
			loginContainer.setVisibility(View.GONE);
			
			// A cached user is logged in again with its stored credentials, and the form is
			// skipped. The result arrives in callBackHandlerLogin.
			handler = new LoginHandler(this, utenteSerializzato.getUsername(), utenteSerializzato.getPassword());
			handler.start();
		}
		else
		{
			if(clearPreferences)
			{
				try
				{
					// If clearing fails, the error is only logged and the login form is still
					// shown.
					settings.edit().remove("lastLoginUsername").remove("lastLoginPassword").commit();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					System.out.println("-> Unable to clear user preferences");
				}
			}
			else
			{
				String prefUsername = settings.getString("lastLoginUsername", null);
				String prefPwd = settings.getString("lastLoginPassword", null);
				
				if(prefUsername != null) editUsername.setText(prefUsername);
				if(prefPwd != null) editPassword.setText(prefPwd);				
			}
			
			showLogin();
		}
	}

	private void doLogin()
	{
		// Trimming means input made only of spaces counts as empty and is rejected below.
		username = editUsername.getText().toString().trim();
		password = editPassword.getText().toString().trim();

		if (username != null && username.length() > 0 && password != null
				&& password.length() > 0)
		{			
			// The user panel replaces the form while the request is pending. callBackHandlerLogin
			// brings the form back if the login fails.
			loginContainer.setVisibility(View.GONE);
			userContainer.setVisibility(View.VISIBLE);
			
			handler = new LoginHandler(this, username, password);
			handler.start();

		} else
		{
			mMessageBar.clear();
			mMessageBar.show("Inserisci username e password !");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.login_button:
			doLogin();
			break;

		case R.id.login_forum_container:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getString(R.string.mast_forum_url)));
			startActivity(i);
			break;

		case R.id.login_site_container:
			Intent s = new Intent(Intent.ACTION_VIEW);
			s.setData(Uri.parse(getString(R.string.mast_website_url)));
			startActivity(s);
			break;
		}
	}

	private void showLoading()
	{
		loginContainer.setVisibility(View.GONE);
		userContainer.setVisibility(View.GONE);
	}

	private void showLogin()
	{
		userContainer.setVisibility(View.GONE);
		loginContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void callBackHandlerLogin(Utente u)
	{
		// A null user means the login was rejected. A non-null user is saved as the last login
		// before its profile is fetched.
		handler = null;
		
		if(u!=null)
		{
			utenteLogin = u;
			
			try
			{
				// If writing the credentials fails, the error is only logged and the profile
				// request still goes ahead.
				settings.edit().putString("lastLoginUsername", u.getUsername())
						.putString("lastLoginPassword", u.getPassword()).commit();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			getUserProfile();
		}
		else
		{
			mMessageBar.clear();
			mMessageBar.show("Username o password non corretti, riprova !");
			showLogin();
		}
	}

	private void getUserProfile()
	{
		if(utenteLogin!=null)
		{
			// For a user id of 42 this requests URL_FORUM_BASE_PATH plus "/u42stats". Nothing
			// happens while utenteLogin is null.
			String url = MastOperator.URL_FORUM_BASE_PATH+"/u"+utenteLogin.getId()+"stats";
			utenteHandler = new UtenteHandler(this, url);
			utenteHandler.start();			
		}
	}

	@Override
	public void callBackHandlerUtente(Utente u, boolean login)
	{
		// login is true for the member's own profile and false for each profile fetched during the
		// list walk. A null result on either path shows an error and returns to the form, which
		// also ends the walk.
		if(u!=null)
		{
			if(login)
			{
				// Only the image URL is taken from the fetched profile. The rest of utenteLogin,
				// password included, comes from the login step, and this combined user is cached
				// and set on MyApplication.
				utenteLogin.setImageUrl(u.getImageUrl());

				if(u.getImageUrl()!=null)
					userImage.startLoading(u.getImageUrl(), ScaleType.CENTER_CROP, false);		    	

				utenteHandler.saveUtenteInCacheFile(utenteLogin);

				MyApplication.setUtente(utenteLogin);
				utenteHandler = null;

				utentiHandler = new UtentiHandler(this, MastOperator.URL_LISTA_UTENTI);
				ListaUtenti utenti = utentiHandler.getUtentiFromCachedFile();

				Date now = new Date();

				// the cached user list is considered valid for one week
				if(utenti!=null&&utenti.getLastUpdate()!=null&&now.getTime()-utenti.getLastUpdate().getTime()<ListaUtenti.EXPIRED_TIME)
				{
					System.out.println("Lista utenti presente e aggiornata "+(now.getTime()-utenti.getLastUpdate().getTime())+" < "+ListaUtenti.EXPIRED_TIME);
					startApplication();
				}
				else
				{
					// These lines only log why the list is refreshed. An age exactly equal to
					// EXPIRED_TIME matches none of them but still triggers a refresh, and a fresh
					// list of size 0 passes the check above and never gets here.
					if(utenti==null) System.out.println("Lista utenti null");
					else if(utenti!=null&&utenti.size()<=0) System.out.println("Lista utenti SIZE 0");
					else if(utenti!=null&&utenti.getLastUpdate()==null) System.out.println("Lista utenti last update null");
					else if(now.getTime()-utenti.getLastUpdate().getTime()>ListaUtenti.EXPIRED_TIME) System.out.println("Lista utenti EXPIRED "+(now.getTime()-utenti.getLastUpdate().getTime())+" > "+ListaUtenti.EXPIRED_TIME);					

					TextView lay = (TextView) findViewById(R.id.login_user_container_title);
					lay.setText("Aggiornamento lista utenti");
					// The refreshed list arrives in callBackHandlerUtenti, which starts the
					// per-user walk.
					utentiHandler.start();			
				}
			}
			else
			{	
				System.out.println("> Callback utente : "+u.getId()+" "+u.getUsername());
				// Profiles are requested one at a time: each callback stores its result and only
				// then starts the request for the next index.
				listaUtentiCompleta.add(u);
				System.out.println("> dimensione lista : "+listaUtentiCompleta.size());

				progressbar.setProgress(progressbar.getProgress()+1);
				progressCount++;
				progressbarLabel.setText(progressCount+" di "+progressStop);

				// Example with three listed users: the walk starts at index 0, and after the third
				// callback progressCount is 3, equal to progressStop, so the collected list is
				// saved and the app opens. If listaUtenti is null, nothing further happens.
				if(listaUtenti!=null)
					if(progressCount<progressStop)
					{	
						Utente utente = listaUtenti.get(progressCount);
						System.out.println("Chiamo : "+utente.getId());
						String url = MastOperator.URL_FORUM_BASE_PATH+"/u"+utente.getId();
						utenteHandler = new UtenteHandler(this, url, utente);
						utenteHandler.start();
					}
					else
					{
						if(listaUtentiCompleta!=null && listaUtentiCompleta.size()>0)
						{
							System.out.println("Salvo la lista utenti");
							// This handler is created without a URL only to call
							// saveUtentiInCacheFile, and it is never started.
							utentiHandler = new UtentiHandler(this, null);
							utentiHandler.saveUtentiInCacheFile(listaUtentiCompleta);
						}

						startApplication();						
					}			  		    	
			}
		}
		else
		{
			mMessageBar.clear();
			mMessageBar.show("Impossibile recuperare il profilo, riprova !");
			showLogin();
		}
	}

	private void startApplication()
	{
		Intent i = new Intent(getApplicationContext(), TopicsActivity.class);				    		   
		startActivity(i);
		// finish removes the login screen, so Back from the topics list does not return to it.
		finish();
	}

	@Override
	public void callBackHandlerUtenti(ListaUtenti list)
	{
		System.out.println("Callbackhandler utenti");
		// A null or empty list shows a toast and the login form, even though the user is already
		// set on MyApplication.
		if(list!=null&&list.size()>0)
		{
			System.out.println("--> Totale utenti "+list.size());
			listaUtenti = list;

			utentiHandler = null;

			indeterminateProgressbar.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
			// The determinate bar replaces the spinner. Its maximum equals progressStop, and each
			// per-user callback adds one to it.
			progressbar.setMax(listaUtenti.size());

			listaUtentiCompleta = new ListaUtenti();
			progressCount = 0;
			progressStop = listaUtenti.size();
			progressbarLabel.setVisibility(View.VISIBLE);
			progressbarLabel.setText(progressCount+" di "+progressStop);

			// Only the first user is requested here. callBackHandlerUtente, with login false,
			// requests the rest.
			Utente utente = listaUtenti.get(progressCount);
			System.out.println("Chiamo : "+utente.getId());
			String url = MastOperator.URL_FORUM_BASE_PATH+"/u"+utente.getId();
			utenteHandler = new UtenteHandler(this, url, utente);
			utenteHandler.start();
		}
		else
		{
			Toast.makeText(this, "Impossibile recuperare la lista utenti", Toast.LENGTH_LONG).show();
			showLogin();
		}
	}
}
