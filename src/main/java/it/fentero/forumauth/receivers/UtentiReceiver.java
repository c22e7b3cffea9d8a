/*
 * Callback interface that hands a ListaUtenti result back to its implementer.
 */
package it.fentero.forumauth.receivers;

import it.fentero.forumauth.beans.ListaUtenti;

public interface UtentiReceiver {
	public void callBackHandlerUtenti(ListaUtenti listaUtenti);
}
