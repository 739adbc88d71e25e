/*
 * Shows each drawer item's name as one list row. getView reuses a recycled row or inflates a new
 * one from the layout given to the constructor, then casts it to TextView. The same array goes to
 * ArrayAdapter, so the count and the positions getView receives match data.
 */
package com.jalmelin.app.girlxinh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmelin.app.girlxinh.model.ObjectDrawerItem;

/**
 * Shows each drawer item's title in a row inflated from layoutResourceId, whose root is a
 * TextView.
 */
public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {

	private int layoutResourceId;
	private ObjectDrawerItem[] data;

	public DrawerItemCustomAdapter(Context context, int layoutResourceId,
			ObjectDrawerItem[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row comes from this same layout, so only a missing row is inflated; passing
		// false leaves attaching the row to the list.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					layoutResourceId, parent, false);
		}
		((TextView) convertView).setText(data[position].name);
		return convertView;
	}
}
