/*
 * Sizes an ImageView from its drawable: the width comes from the parent's spec and the height
 * keeps the picture's proportions.
 */
package com.jalmelin.app.girlxinh.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Grid cell image: takes the column's width and a height that keeps the picture's aspect ratio.
 */
public class ScaleImage extends ImageView {

	public ScaleImage(Context context) {
		super(context);
	}

	public ScaleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no drawable, no intrinsic width, or no offered width there is no ratio to keep, so
		// the normal measure applies.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || width == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Example: width 480 with a 240x400 picture gives 480*400/240 = 800; multiplying first
		// keeps integer division from losing the fraction.
		setMeasuredDimension(width, width * drawable.getIntrinsicHeight()
				/ drawable.getIntrinsicWidth());
	}
}
