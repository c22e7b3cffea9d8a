/*
 * Plain serializable bean for a forum user; every field is a string, and the serialized form
 * carries every field.
 */
package it.fentero.forumauth.beans;

import java.io.Serializable;

/**
 * A forum user, saved to a private file after login and kept in the cached user list.
 */
public class Utente implements Serializable {

	/**
	 * Fixed so the saved user file and user list still load after a rebuild; a new value makes
	 * them unreadable.
	 */
	private static final long serialVersionUID = 4411632180520761943L;

	/**
	 * Numeric id kept as text; the list parser drops leading zeros, so "[007]" is stored as "7",
	 * and it is null for a list line without a numeric id.
	 */
	private String id;

	private String username;

	private String password;

	private String imageUrl;

	private String nome;

	private String statistiche;

	/**
	 * The attendance total kept exactly as the list's text after the colon, leading space included
	 * (" 3"), or null when the line has no colon part.
	 */
	private String presenze;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getStatistiche() {
		return statistiche;
	}

	public void setStatistiche(String statistiche) {
		this.statistiche = statistiche;
	}

	public String getPresenze() {
		return presenze;
	}

	public void setPresenze(String presenze) {
		this.presenze = presenze;
	}

}
