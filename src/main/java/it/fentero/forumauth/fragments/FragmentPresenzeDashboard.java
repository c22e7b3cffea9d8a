/*
 * Shows the users stored in a cached file as a scrollable list. onCreateView inflates the layout
 * and calls showLista, which reads the cache synchronously through UtentiHandler. When the result
 * is non-empty, showLista binds a PresenzaListAdapter that shares a SpeedScrollListener with the
 * ListView. callBackHandlerUtenti only stores a new list; the list on screen is not rebound, so it
 * changes only when the view is created again.
 */
package it.fentero.forumauth.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import it.fentero.forumauth.R;
import it.fentero.forumauth.adapters.PresenzaListAdapter;
import it.fentero.forumauth.adapters.SpeedScrollListener;
import it.fentero.forumauth.beans.ListaUtenti;
import it.fentero.forumauth.handlers.UtentiHandler;
import it.fentero.forumauth.receivers.UtentiReceiver;

public class FragmentPresenzeDashboard extends SherlockFragment implements
        BaseFragment,UtentiReceiver {

	private ListView listview;
	private PresenzaListAdapter listAdapter;
	private ListaUtenti listaUtenti;
	private Activity mActivity;
	private View mainView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.frag_presenze_dashboard, container,
		        false);
		
		// Keeps this instance, including listaUtenti, across configuration changes.
		setRetainInstance(true);
		mainView = v;
		listview = (ListView ) mainView.findViewById(R.id.presenze_dashboard_listview);
		showLista();
		
		return v;
	}

	private void showLista() {
		// Built with getActivity() rather than mActivity, so it works even if setParentActivity
		// was never called. The third argument is null.
		UtentiHandler utentiHandler = new UtentiHandler(this,
		        getActivity(), null);
		listaUtenti = utentiHandler.getUtentiFromCachedFile();
		
		// When the cache is null or empty, no adapter is set and the list stays blank.
		if (listaUtenti!= null && listaUtenti.size() > 0) {
			// The same listener goes to both the ListView and the adapter, so the adapter can
			// react to how fast the list scrolls.
			SpeedScrollListener scrollListener = new SpeedScrollListener();
			listview.setOnScrollListener(scrollListener);
			listAdapter = new PresenzaListAdapter(getActivity(), scrollListener, listaUtenti);
			listview.setAdapter(listAdapter);
		}
		
	}

	@Override
	public Activity getParentActivity() {
		return this.mActivity;
	}

	@Override
	public void setParentActivity(Activity activity) {
		this.mActivity = activity;
		
	}

	@Override
	public String getFragmentTitle() {
		return "PRESENZE";
	}

	@Override
	public void callBackHandlerUtenti(ListaUtenti listaUtenti) {
		// Stores the list only; nothing here refreshes the adapter.
		this.listaUtenti = listaUtenti;
	}

}
