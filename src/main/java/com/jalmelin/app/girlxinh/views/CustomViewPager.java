/*
 * A ViewPager with no added behaviour; the two constructors let it be built in code or inflated
 * from layout XML.
 */
package com.jalmelin.app.girlxinh.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The full-screen viewers' pager.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
