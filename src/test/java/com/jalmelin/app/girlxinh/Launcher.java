/*
 * Starts the local gallery server and grants the permissions and storage a device would give, then
 * plays the splash scene and builds the home activity from the intent it starts. It waits for one
 * page of albums and pumps the main looper alongside real time so image loads can land, before
 * reading the title, drawer rows and albums and drawing the window.
 */
package com.jalmelin.app.girlxinh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelin.app.girlxinh.model.ImageCategory;

import gallery.GalleryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start on its host here: runs the launcher activity under Robolectric and does the
 * device's part, then prints what the home screen shows and saves it as target/home.png.
 * Not part of the test run: mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		GalleryServer server = new GalleryServer(80).start();
		// What installing the app grants: the manifest's normal permissions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.SET_WALLPAPER);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// The splash starts home only after its scene ends and a further delay, hence the play and
		// then a second of idle before the started intent is read.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestCase.playSplashScene(splash);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// One full page is ALBUMS_PER_PAGE albums, ten.
		AppTestCase.waitFor("the first page of albums", () -> GridTopHomeFragment.arrImageCategory
				.size() >= GalleryServer.ALBUMS_PER_PAGE);
		// Lets Glide bring the pictures of the cells on screen.
		for (int i = 0; i < 100; i++) {
			// Idling runs main-thread callbacks and advances the clock, while the real sleep gives
			// background loading threads time; 100 rounds take about two seconds.
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}

		System.out.println("Title bar: " + ((TextView) home.findViewById(R.id.tvTitleBarHome)).getText());
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// Rows come straight from the adapter with no recycled view, so rows off screen print
			// too.
			TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer);
			System.out.println("Drawer: " + row.getText());
		}
		for (ImageCategory album : GridTopHomeFragment.arrImageCategory) {
			System.out.println("Album: " + album.title + ", " + album.numberPhoto + " photos");
		}

		View screen = home.getWindow().getDecorView();
		// The bitmap matches the window's laid-out size; in native graphics mode drawing fills it
		// with real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png.getAbsolutePath());
		server.stop();
	}
}
