package com.jalmelin.app.girlxinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.etsy.android.grid.StaggeredGridView;
import com.jalmelin.app.girlxinh.model.ImageCategory;
import com.jalmelin.app.girlxinh.views.SceneSplash;

import gallery.GalleryServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the device's part for each test: the gallery server replacement answers at gallery.example,
 * the manifest's permissions are granted, external storage is mounted, and Glide and FileProvider
 * start afresh.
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
		// as on a device, the public folders such as DCIM lie in the external storage directory
		ShadowEnvironment.setExternalStorageDirectory(
				Environment.getExternalStoragePublicDirectory(null).toPath());
		// Glide 3 keeps its engine and disk cache in static fields from one test to the next.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
		wrapper.setAccessible(true);
		wrapper.set(null, null);
		// FileProvider keeps the folders of the first test
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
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
		SceneSplash scene = scene(splash);
		ShadowSurfaceView.FakeSurfaceHolder holder = surface(scene);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Canvas canvas = new Canvas(Bitmap.createBitmap(scene.getWidth(), scene.getHeight(),
				Bitmap.Config.ARGB_8888));
		int frames = 0;
		// Once the main looper has run what is due, a task left waiting is the scene's call back.
		while (frames < 5000) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
				break;
			}
			scene.update();
			scene.render(canvas);
			frames++;
		}
		return frames;
	}

	static SceneSplash scene(SplashActivity splash) {
		return (SceneSplash) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
	}

	static ShadowSurfaceView.FakeSurfaceHolder surface(SceneSplash scene) {
		return ((ShadowSurfaceView) Shadow.extract(scene)).getFakeSurfaceHolder();
	}

	/** A finger's tap at the view's on-screen centre, sent through its activity's window. */
	static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the AsyncTasks started so far have run, then runs their results. */
	static void waitForAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** HomeActivity as the splash opens it, once its album pages fill the screen. */
	static HomeActivity startHome() throws InterruptedException {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle(home);
		return home;
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until no page load runs and whole pages of albums fill the screen. */
	static GridTopHomeFragment settle(HomeActivity home) throws InterruptedException {
		GridTopHomeFragment f = (GridTopHomeFragment) home.getFragmentManager()
				.findFragmentById(R.id.rlContentHomePage);
		StaggeredGridView grid = home.findViewById(R.id.gridTop);
		waitFor("the loads to settle", () -> {
			List<ImageCategory> a = GridTopHomeFragment.arrImageCategory;
			for (String flag : new String[] { "isRunning", "isRunningThreadHome", "isLoadMoreData" }) {
				if ((Boolean) field(f, flag)) {
					return false;
				}
			}
			return a.size() > 0 && a.size() == GalleryServer.ALBUMS_PER_PAGE * GridTopHomeFragment.page
					- Integer.parseInt(a.get(0).idInWeb) && grid.getLastVisiblePosition() < a.size() - 1;
		});
		return f;
	}

	/** The served photos are 240 wide and taller than 216: cropped to 240 x 216, scaled to the screen. */
	static void assertCroppedWallpaper(Context context) {
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(context)).getBitmap(
				WallpaperManager.FLAG_SYSTEM);
		int height = context.getResources().getDisplayMetrics().heightPixels;
		assertEquals(height, wallpaper.getHeight());
		assertEquals(height * 240 / 216, wallpaper.getWidth());
	}

	/**
	 * Share, then Email, on a viewer: a mailto chooser with the photo attached from DCIM.
	 *
	 * @return the share dialog, closed again
	 */
	static Dialog assertSharesByEmail(Activity viewer) throws InterruptedException {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		File picture = new File(dcim, "beautiful-girl.jpg");
		picture.delete();
		slowNetwork();
		viewer.findViewById(R.id.llShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// picked at once, while the photo is still on its way
		share.findViewById(R.id.llShareToEmail).performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("mailto:", mail.getSelector().getDataString());
		assertTrue(picture.length() > 0);
		// the mail app reads the photo through the app's provider
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = viewer.getContentResolver().openInputStream(attached)) {
			assertEquals(picture.length(), in.readAllBytes().length);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		assertFalse(share.isShowing());
		return share;
	}

	/** A slow network: the next AsyncTask starts a moment late. */
	static void slowNetwork() {
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Closes a viewer; the thread that hides its top bar ends with it. */
	static void assertToggleEndsWith(ActivityController<? extends Activity> viewer, Thread toggle)
			throws InterruptedException {
		viewer.pause().stop().destroy();
		toggle.join(1000);
		assertFalse(toggle.isAlive());
	}

	/** The app's threads and Glide's would otherwise post into the next test's main looper. */
	@After
	public void letThreadsEnd() throws InterruptedException {
		for (int quiet = 0; quiet < 30; quiet++) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = 0;
			}
			Thread.sleep(10);
		}
	}
}
