package com.jalmelin.app.girlxinh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalmelin.app.girlxinh.base.BaseActivity;
import com.jalmelin.app.girlxinh.views.SceneSplash;

/**
 * @class  : SplashActivity.java
 * 
 */

public class SplashActivity extends BaseActivity {
	private SceneSplash sceneSplash;
	// Created with the activity on the main thread, so the posted Runnable also runs on the main
	// thread. onDestroy removes it, so a splash left with back opens nothing.
	private final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sceneSplash = new SceneSplash(this, new SceneSplash.AdditionHandle() {
			
			@Override
			public void additionAction() {
				
				// Wait 1000 ms after the scene's callback, then open HomeActivity and release the
				// scene.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
						changeActivity(intent, true);
						sceneSplash.release();
					}
				}, 1000);
	             
				
			}
		});
		setContentView(sceneSplash);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
