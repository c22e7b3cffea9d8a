/*
 * Collects the form fields of a reply as name-value pairs, kept in insertion order, with duplicate
 * names kept.
 */
package it.fentero.forumauth.beans;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PostReply implements Serializable {

	private static final long serialVersionUID = 2480627624784349910L;

	private List<BasicNameValuePair> formparams = new LinkedList<BasicNameValuePair>();


	public void addParam(String name, String value) {
		// setFormparams can leave the list null, so a fresh list is created on the next add.
		if (this.formparams == null) {
			this.formparams = new LinkedList<BasicNameValuePair>();
		}
		this.formparams.add(new BasicNameValuePair(name, value));
	}

	public List<BasicNameValuePair> getFormparams() {
		return formparams;
	}

	public void setFormparams(List<BasicNameValuePair> formparams) {
		this.formparams = formparams;
	}

}
