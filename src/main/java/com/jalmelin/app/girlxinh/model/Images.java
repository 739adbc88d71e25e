package com.jalmelin.app.girlxinh.model;

/**
 * One photo: its number across the loaded albums, its URL and the flags the screens set on it.
 */
public class Images {
	public String id;
	public String url;
	public boolean isFavorite;
	public boolean isChecked;
}
