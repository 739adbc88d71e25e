package com.jalmelin.app.girlxinh.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jalmelin.app.girlxinh.FullScreenActivity;
import com.jalmelin.app.girlxinh.FullScreenDownloadActivity;
import com.jalmelin.app.girlxinh.FullScreenMyFavoriteActivity;

/**
 * A viewer's photo. A tap brings the viewer's hidden top bar back: it sends message 1 to the
 * handler of the viewer that holds it, whose toggle thread hides the bar again later.
 */
public class TouchImageView extends ImageView {
	public static boolean isClickImage;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClickImage = true;
				Handler handler = null;
				if (getContext() instanceof FullScreenActivity) {
					handler = FullScreenActivity.handler;
				} else if (getContext() instanceof FullScreenMyFavoriteActivity) {
					handler = FullScreenMyFavoriteActivity.handler;
				} else if (getContext() instanceof FullScreenDownloadActivity) {
					handler = FullScreenDownloadActivity.handler;
				}
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
}
