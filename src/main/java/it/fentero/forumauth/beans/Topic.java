/*
 * A forum topic: its display fields, its posts and its reply form. It also answers questions about
 * those posts. isUserReply and getUserReply look for a post by the user held in MyApplication.
 * getPresenti and getAssenti group posts by author, keyed by user id, according to whether the
 * lowercased text contains a presence or an absence keyword. Both maps are rebuilt from listaPost
 * on every call. A post can land in both maps.
 */
package it.fentero.forumauth.beans;

import it.fentero.forumauth.application.MyApplication;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Topic implements Serializable {
	private static final long serialVersionUID = -2890646527671147370L;

	/**
	 * The keywords are lowercase because post text is lowercased before matching. Each keyword is
	 * matched as a substring, so "ok" also matches inside "look".
	 */
	private String[] presentiMatchWords = { "presente", "ok" };
	private String[] assentiMatchWords = { "assente", "lavoro", "negativo" };

	/**
	 * These hold only the result of the latest getPresenti or getAssenti call.
	 */
	private Map<String, Post> mappaPresenti;
	private Map<String, Post> mappaAssenti;
	
	private String descrizione;

	private String titolo;

	private boolean locked;

	private String href;

	private List<Post> listaPost;

	private PostReply postReply;

	private String iconUrl;

	private String lastMessage;

	private int totaleRisposte;

	/**
	 * Compares getUserid with the current user's id. A post with no author never matches.
	 */
	public boolean isUserReply() {
		Utente utente = MyApplication.getUtente();
		if (this.listaPost != null && this.listaPost.size() > 0
				&& utente != null) {
			for (Post p : this.listaPost) {
				if (utente.getId().equals(p.getUserid())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This matches on the post's Utente object, not on getUserid. A post with no Utente is
	 * skipped, and the first match in list order is returned.
	 */
	public Post getUserReply() {
		if (this.listaPost != null && this.listaPost.size() > 0) {
			Utente utente = MyApplication.getUtente();
			if (utente != null) {
				for (Post p : this.listaPost) {
					Utente u = p.getUtente();
					if (u != null && u.getId().equals(utente.getId())) {
						return p;
					}

				}
			}
		}
		return null;
	}

	public void addPost(Post post) {
		if (this.listaPost == null) {
			this.listaPost = new LinkedList<Post>();
		}
		this.listaPost.add(post);
	}

	public Map<String, Post> getPresenti() {
		if (this.listaPost != null && this.listaPost.size() > 0) {
			// LinkedHashMap keeps authors in the order of their first matching post.
			this.mappaPresenti = new LinkedHashMap<String, Post>();
			for (Post p : this.listaPost) {
				// Only an author's first matching post is kept. For example, "Presente!" followed
				// later by "ok" from the same user stores only the first post.
				if (!this.mappaPresenti.containsKey(p.getUserid())) {
					
					for (String matcher : this.presentiMatchWords) {
						// (?s) lets .* cross newlines, so a keyword on any line of a multi-line
						// post still matches.
						if (p.getTesto().toLowerCase(Locale.getDefault())
								.matches("(?s)^.*" + matcher + ".*$")) {
							this.mappaPresenti.put(p.getUserid(), p);
						}
					}
				}
			}
			return this.mappaPresenti;
		}
		// A null or empty post list gives null here, not an empty map.
		return null;
	}

	public Map<String, Post> getAssenti() {
		if (this.listaPost != null && this.listaPost.size() > 0) {
			this.mappaAssenti = new LinkedHashMap<String, Post>();
			// Example: "Sono al LAVORO" lowercases to "sono al lavoro" and matches "lavoro", so
			// its author is counted as absent.
			for (Post p : this.listaPost) {
				if (!this.mappaAssenti.containsKey(p.getUserid())) {
					
					for (String matcher : this.assentiMatchWords) {
						if (p.getTesto().toLowerCase(Locale.getDefault())
								.matches("(?s)^.*" + matcher + ".*$")) {
							this.mappaAssenti.put(p.getUserid(), p);
						}
					}
				}
			}
			return this.mappaAssenti;
		}
		return null;
	}

	public int getTotaleRisposte() {
		return totaleRisposte;
	}

	public void setTotaleRisposte(int totaleRisposte) {
		this.totaleRisposte = totaleRisposte;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public List<Post> getListaPost() {
		return listaPost;
	}

	public void setListaPost(List<Post> listaPost) {
		this.listaPost = listaPost;
	}

	public PostReply getPostReply() {
		return postReply;
	}

	public void setPostReply(PostReply postReply) {
		this.postReply = postReply;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

}
