/*
 * Callback interface that reports a single boolean outcome to its implementer.
 */
package it.fentero.forumauth.receivers;

public interface RispostaReceiver {
	public void callBackHandlerRisposta(boolean esito);
}
