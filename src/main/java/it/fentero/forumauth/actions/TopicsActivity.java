/*
 * Runs the main screen: a navigation drawer beside a content frame that starts with a
 * FragmentListaTopics. Drawer rows are matched by tag to switch the content, open the attendance
 * screen, open settings or log out. When the settings screen returns, the chosen sync options are
 * copied into a private preferences file, and a repeating AlarmReceiver broadcast is scheduled or
 * cancelled to match. onCreate must set drawerLayout, drawerList and settings before switchContent
 * or saveUserSettings run, since both read those fields.
 */
package it.fentero.forumauth.actions;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ikimuhendis.ldrawer.ActionBarDrawerToggle;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;

import it.fentero.forumauth.R;
import it.fentero.forumauth.adapters.NavigationDrawerAdapter;
import it.fentero.forumauth.application.MyApplication;
import it.fentero.forumauth.fragments.FragmentListaTopics;
import it.fentero.forumauth.receivers.AlarmReceiver;
import it.fentero.forumauth.view.NavigationItem;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class TopicsActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Request code given to startActivityForResult for SettingsActivity and matched in
	 * onActivityResult to trigger saveUserSettings.
	 */
	private static final int REQUEST_SETTINGS = 1;
	
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView drawerList;
	/**
	 * Rebuilt on every save; AlarmManager uses it to identify the sync alarm for both scheduling
	 * and cancelling.
	 */
	private PendingIntent pendingIntent;

	private List<NavigationItem> navigationItems;
	private NavigationDrawerAdapter navigationAdapter;
	private SharedPreferences settings;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// setStatusBarColor exists only from Lollipop, and the colour is painted only when the
		// window draws system bar backgrounds, hence the flag first.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.actionbarDarkColor));
		}
		
		setContentView(R.layout.navigation_drawer);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		drawerList = (ListView) findViewById(R.id.drawer_list);

		// Forcing isLayoutRtl to false keeps the drawer arrow in left-to-right orientation
		// whatever the device locale.
		DrawerArrowDrawable drawerArrow = new DrawerArrowDrawable(this) {
		    @Override
		    public boolean isLayoutRtl() {
		        return false;
		    }
		};

		// Each open or close invalidates the options menu so it is rebuilt for the new drawer
		// state.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, drawerArrow, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			    invalidateOptionsMenu();
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
			    super.onDrawerOpened(drawerView);
			    invalidateOptionsMenu();
			}
		};
		drawerToggle.setAnimateEnabled(true);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();
		
		initNavigationDrawerList();
		
		settings = getSharedPreferences("MAST_SHARED_PREFERENCES", Context.MODE_PRIVATE);
		
		FragmentListaTopics frag = new FragmentListaTopics();
		frag.setParentActivity(this);
		switchContent(frag);
	}
	
	/**
	 * Builds the six fixed entries and binds them to the list, doing nothing if the layout has no
	 * drawer list. A click position indexes straight into this list, and the tags set here are the
	 * strings performNavigationDrawerItemClick compares against, so renaming one means changing
	 * both places.
	 */
	private void initNavigationDrawerList()
	{
		if(drawerList != null)
		{
			//imposto le voci del navigation drawer (tipo: 1 = opzione, 2 = profilo, 3 = separatore)
			navigationItems = new LinkedList<NavigationItem>();
			// The profile header has a null tag, so clicking it matches no branch in
			// performNavigationDrawerItemClick.
			navigationItems.add(new NavigationItem(0, 0, NavigationItem.TIPO_PROFILE, null));
			navigationItems.add(new NavigationItem(0, R.string.menu_esercitazioni, NavigationItem.TIPO_ITEM, "ESERCITAZIONI"));
			navigationItems.add(new NavigationItem(0, R.string.menu_elenco_presenze, NavigationItem.TIPO_ITEM, "PRESENZE"));
			navigationItems.add(new NavigationItem(0, 0, NavigationItem.TIPO_SEPARATORE, null));
			navigationItems.add(new NavigationItem(R.drawable.ic_action_settings, R.string.menu_settings, NavigationItem.TIPO_ITEM, "PREFERENZE"));
			navigationItems.add(new NavigationItem(R.drawable.ic_action_forward, R.string.menu_logout, NavigationItem.TIPO_ITEM, "LOGOUT"));
			
			navigationAdapter = new NavigationDrawerAdapter(this, navigationItems);
			drawerList.setAdapter(navigationAdapter);
			drawerList.setOnItemClickListener(this);
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// The home button toggles the drawer, closing it when open and opening it otherwise; other
		// items go to the superclass.
		switch(item.getItemId())
		{
			case android.R.id.home: 
				if (drawerLayout.isDrawerOpen(drawerList)) {
					drawerLayout.closeDrawer(drawerList);
				}else{
					drawerLayout.openDrawer(drawerList);
				}
				return true;
	
			default:
				return super.onMenuItemSelected(featureId, item);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 super.onActivityResult(requestCode, resultCode, data);
		 // resultCode is not checked, so every return from SettingsActivity, including back,
		 // re-applies the stored preferences.
		 switch(requestCode)
		 {
		 case REQUEST_SETTINGS:
			 saveUserSettings();
			 break;
		 }
	}
	
	/**
	 * Copies the sync switches and frequency from the default preferences into settings under
	 * PREFS_ keys, then schedules or cancels the alarm to match; it relies on settings having been
	 * set in onCreate.
	 */
	private void saveUserSettings()
	{
		Toast.makeText(this, "Salvo le impostazioni...", Toast.LENGTH_SHORT).show();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean syncActive = sharedPrefs.getBoolean("prefSyncActive", false);
		boolean soundActive = sharedPrefs.getBoolean("prefSyncSoundActive", false);
		// The frequency preference is kept as a string of seconds, "0" when unset; it is
		// multiplied by 1000 below to get the alarm interval.
		int frequency = Integer.parseInt(sharedPrefs.getString("prefSyncFrequency", "0"));
		try {
			//salvo il valore della variabile di attivazione sync
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("PREFS_SYNC_ACTIVE", syncActive);
			editor.putBoolean("PREFS_SYNC_SOUND_ACTIVE", soundActive);
			editor.putInt("PREFS_SYNC_FREQUENCY", frequency);
			editor.commit();
			System.out.println("Topics activity : Sync active : "+syncActive);
			System.out.println("Topics activity : Sync frequency : "+frequency);
			System.out.println("Topics activity : Sound active : "+soundActive);
			//-----------------------------------------------------
			//Setto l'alarm manager per avviare la sincronizzazione
			//-----------------------------------------------------
			Intent downloader = new Intent(TopicsActivity.this, AlarmReceiver.class);			
			/* Utilizzo la sua specializzazione dato che devo avviare un broadcast receiver*/
			pendingIntent = PendingIntent.getBroadcast(TopicsActivity.this, 1001, downloader, PendingIntent.FLAG_CANCEL_CURRENT );
			// The PendingIntent just built is keyed by request code 1001 and the AlarmReceiver
			// intent; FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before the new
			// one is made.
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = null;
			//faccio partire l'allarme solo se vero, altrimenti elimino l'allarme precedente se presente
			if(syncActive)
			{
				/* Calendar dice all'allarme quando deve partire in millisecondi */
				calendar = Calendar.getInstance();
				// The first broadcast fires 10 seconds from now and then repeats every frequency
				// seconds, e.g. 900 gives an interval of 900000 ms; RTC_WAKEUP wakes the device
				// for it.
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, 10);
				am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), frequency*1000, pendingIntent);
			}else{
				// With sync off, any alarm matching this PendingIntent is removed.
				am.cancel(pendingIntent);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("-> Unable to save Settings");
		}
	}

	/**
	 * Deletes the serialized user file and drops the current user. Returns false when no such
	 * file exists, so the caller shows the failure toast.
	 */
	private boolean logoutUtente()
	{
		boolean isLoggedOut = false;
		// The user object file name comes from a string resource and the file lives in the app's
		// private files directory.
		String userFilename = getString(R.string.mast_user_serialized_object_name);
		if(userFilename != null)
		{
			try {
				File path = getApplicationContext().getFilesDir();
				File filePath = new File(path, userFilename);
				if(filePath.exists())
				{
					filePath.delete();
					// The in-memory user is dropped only when the file was found, so a missing
					// file leaves MyApplication's user untouched.
					MyApplication.removeUtente();
					isLoggedOut = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("-> Unable to remove user file");
			}
		}
		return isLoggedOut;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows whose view carries the id navigation_drawer_item are handled; clicks on other
		// rows are ignored.
		if(view.getId() == R.id.navigation_drawer_item)
		{
			performNavigationDrawerItemClick(position);
		}
	}
	
	/**
	 * Dispatches on the tag of the entry at position; any exception, such as an out-of-range
	 * position, is only printed.
	 */
	private void performNavigationDrawerItemClick(int position)
	{
		
		if(navigationItems != null && navigationItems.size() > 0)
		{
			try {
				NavigationItem item = navigationItems.get(position);
				if("LOGOUT".equals(item.tag))
				{
					if(logoutUtente())
					{
						Intent i = new Intent(this, MainActivity.class);
						// MainActivity receives CLEAR_PREFERENCES, and finish removes this screen
						// so back cannot return to it after logout.
						i.putExtra("CLEAR_PREFERENCES", true);
						startActivity(i);
						finish();
					}else{
						Toast.makeText(this, "Impossibile completare il logout", Toast.LENGTH_SHORT).show();
					}
				}else if("PREFERENZE".equals(item.tag))
				{
					Intent s = new Intent(this, SettingsActivity.class);
					// Started for a result so that onActivityResult applies the changed sync
					// settings once the user leaves.
					startActivityForResult(s, REQUEST_SETTINGS);
				}else if("ESERCITAZIONI".equals(item.tag))
				{
					FragmentListaTopics frag = new FragmentListaTopics();
					frag.setParentActivity(this);
					switchContent(frag);
				}else if("PRESENZE".equals(item.tag))
				{
					Intent pre = new Intent(this, PresenzeActivity.class);
					// The drawer is closed before leaving, so it is shut when the user comes back.
					drawerLayout.closeDrawer(drawerList);
					startActivity(pre);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//Svuoto la back stack dai fragment figli
	// Qui cambio il fragment nel layout centrale
	public void switchContent(Fragment f)
	{
		// Pops the whole back stack synchronously before replacing the content, so the new fragment
		// starts on an empty stack. A failure while popping is only logged, and the replace still runs.
		try {
			FragmentManager fm = getSupportFragmentManager();
			while(fm.getBackStackEntryCount() > 0)
			{
				fm.popBackStackImmediate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit schedules the replace rather than running it at once; the drawer close that
		// follows needs drawerLayout and drawerList from onCreate.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
		drawerLayout.closeDrawer(drawerList);
	}
}
