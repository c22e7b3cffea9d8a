/*
 * Contract through which a caller hands a ListaUtenti to its implementer.
 */
package it.fentero.forumauth.delegate;

import it.fentero.forumauth.beans.ListaUtenti;

public interface UtentiDelegate {
	
	public abstract void setListaUtenti(ListaUtenti utenti);

}
