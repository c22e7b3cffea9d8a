/*
 * Callback interface that passes an Utente and a boolean login flag to its implementer.
 */
package it.fentero.forumauth.receivers;

import it.fentero.forumauth.beans.Utente;

public interface UtenteReceiver {	
	public void callBackHandlerUtente(Utente utente, boolean login);
}
