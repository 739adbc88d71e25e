package com.jalmelin.app.girlxinh.model;

import java.util.ArrayList;

/**
 * One album from the gallery server: its cover, title, photo count and photos.
 */
public class ImageCategory {
	public String suffixUrl;
	public String idInWeb;
	public String title;
	public String url;
	public String numberPhoto;
	// Number of the album's first photo across all loaded albums.
	public String idCategory;
	public ArrayList<Images> arrImages = new ArrayList<Images>();
}
