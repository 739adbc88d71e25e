package com.jalmelin.app.girlxinh.model;

/**
 * One row of the navigation drawer.
 */
public class ObjectDrawerItem {
	public String name;

	public ObjectDrawerItem(String name) {
		this.name = name;
	}
}
