/*
 * Serializable record of one navigation entry: icon and label resource ids, a kind code taken from
 * the TIPO_ constants, and a string tag.
 */
package it.fentero.forumauth.view;

import java.io.Serializable;

public class NavigationItem implements Serializable {
	
	private static final long serialVersionUID = 6230438780068239584L;
	public static final int TIPO_ITEM = 1;
	public static final int TIPO_SEPARATORE = 3;
	public static final int TIPO_PROFILE = 2;

	public int iconResId;
	public int labelResId;
	/**
	 * The constructor does not check this value against the TIPO_ constants.
	 */
	public int tipo;
	public String tag;
	
	public NavigationItem(int iconId, int labelId, int type, String tag){
		this.iconResId = iconId;
		this.labelResId = labelId;
		this.tipo = type;
		this.tag = tag;
	}
}
