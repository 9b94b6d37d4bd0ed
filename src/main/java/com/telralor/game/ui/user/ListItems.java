/*
 * Holds a record for one list entry: icon, title, score and subtitle.
 */
package com.telralor.game.ui.user;

public class ListItems {
	
	public class Item {
		public String icon;
		public String title;
		public float score;
		public String subtitle;
	}

}
