/*
 * Callback interface that hands the Utente from a login back to its implementer.
 */
package it.fentero.forumauth.receivers;

import it.fentero.forumauth.beans.Utente;

public interface LoginReceiver {
	public void callBackHandlerLogin(Utente utente);
}
