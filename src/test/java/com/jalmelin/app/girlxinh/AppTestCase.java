package com.jalmelin.app.girlxinh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.jalmelin.app.girlxinh.views.SceneSplash;

import gallery.GalleryServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the device's part for each test: the gallery server replacement answers at gallery.example,
 * the manifest's permissions are granted, external storage is mounted, and Glide starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static GalleryServer server;

	@Before
	public void setUpDevice() throws Exception {
		startServer();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Glide 3 keeps its engine and disk cache in static fields from one test to the next.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
		wrapper.setAccessible(true);
		wrapper.set(null, null);
	}

	static void startServer() throws Exception {
		if (server == null) {
			server = new GalleryServer(80).start();
		}
	}

	static void stopServer() {
		server.stop();
		server = null;
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Robolectric's SurfaceView hands out no canvas: creates the scene's surface and draws its
	 * frames on a bitmap until the scene calls back, which posts the opening of HomeActivity.
	 *
	 * @return the number of frames drawn
	 */
	static int playSplashScene(SplashActivity splash) {
		SceneSplash scene = (SceneSplash) ((ViewGroup) splash.findViewById(android.R.id.content))
				.getChildAt(0);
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
		return frames;
	}

	/** HomeActivity as the splash opens it, with the first page of albums shown. */
	static HomeActivity startHome() throws InterruptedException {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("the first page of albums", () -> GridTopHomeFragment.arrImageCategory.size()
				>= GalleryServer.ALBUMS_PER_PAGE);
		return home;
	}
}
