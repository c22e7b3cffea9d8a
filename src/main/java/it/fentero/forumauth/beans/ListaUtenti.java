/*
 * A serializable linked list of users with the time it was last updated. EXPIRED_TIME is one week
 * in milliseconds, 604,800,000, which fits in an int.
 */
package it.fentero.forumauth.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

public class ListaUtenti extends LinkedList<Utente> implements Serializable {

    private static final long serialVersionUID = -3956304938889048913L;

    // durata di un elemento in cache (una settimana)
    public static final int EXPIRED_TIME = 1000 * 60 * 60 * 24 * 7;

    /**
     * This stays null until setLastUpdate is called.
     */
    private Date lastUpdate;

    public void setLastUpdate(Date data) {
        this.lastUpdate = data;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

}
