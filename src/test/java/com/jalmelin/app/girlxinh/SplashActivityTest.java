package com.jalmelin.app.girlxinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.jalmelin.app.girlxinh.views.SceneSplash;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

public class SplashActivityTest extends AppTestCase {

	@Test
	public void sceneEndsAndOpensHome() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		SceneSplash scene = (SceneSplash) ((ViewGroup) splash.findViewById(android.R.id.content))
				.getChildAt(0);
		// Robolectric's surface hands out no canvas: create the surface and draw the frames here.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(scene))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Canvas canvas = new Canvas(Bitmap.createBitmap(scene.getWidth(), scene.getHeight(),
				Bitmap.Config.ARGB_8888));
		int frames = 0;
		while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()
				&& frames < 5000) {
			scene.update();
			scene.render(canvas);
			frames++;
		}
		assertTrue("the scene ends", frames < 5000);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
