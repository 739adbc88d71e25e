// Stand-in for the social sign-in and upload service (Facebook, Twitter): sign-in is granted at
// once, and an upload compresses the picture and answers an HTTP status without sending it.
package com.jalmelin.app.girlxinh.social;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK, TWITTER
	}

	private final DialogListener dialogListener;
	private final ArrayList<Provider> providers = new ArrayList<Provider>();

	public SocialAuthAdapter(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public void addProvider(Provider provider) {
		providers.add(provider);
	}

	/** A click on the view signs in to the provider added at that index. */
	public void enable(View view, final int index) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				values.putString("provider", providers.get(index).name());
				dialogListener.onComplete(values);
			}
		});
	}

	/** Answers 201 when there was a picture to upload, 400 when the bitmap is null. */
	public void uploadImageAsync(String message, String fileName, Bitmap bitmap,
			int quality, final SocialAuthListener<Integer> listener) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		final int status = bitmap != null
				&& bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 201 : 400;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onExecute(status);
			}
		});
	}
}
