/*
 * Holds one parsed post as a serializable bean: plain text and HTML versions of the body, the
 * poster's id, and optionally the full user object.
 */
package it.fentero.forumauth.beans;

import java.io.Serializable;

/**
 * One post of a topic: its heading, its text as plain text and as HTML, and its author.
 */
public class Post implements Serializable {

	/**
	 * Fixed so saved posts stay readable after a rebuild; changing it makes earlier serialized
	 * copies fail to load.
	 */
	private static final long serialVersionUID = -6042875310215936157L;

	private String titolo;

	/**
	 * The plain text is what a Topic reads to sort posts into present and absent.
	 */
	private String testo;

	private String testohtml;

	/**
	 * The poster's id as text; a topic groups a user's answers under it, while utente may stay
	 * null.
	 */
	private String userid;

	private Utente utente;

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

	public String getTestohtml() {
		return testohtml;
	}

	public void setTestohtml(String testohtml) {
		this.testohtml = testohtml;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Utente getUtente() {
		return utente;
	}

	public void setUtente(Utente utente) {
		this.utente = utente;
	}

}
