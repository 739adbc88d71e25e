/*
 * Tests FullScreenActivity, the viewer over the home grid's albums. open starts home, counts the
 * photos loaded so far, and builds the viewer at a position passed in the IMAGE_POSITION extra.
 * The tests press the viewer's controls to check paging, hiding and showing the top bar, the scale
 * type after rotation, loading the next page at the end, downloading, wallpaper, sharing and
 * favorites. click idles the main looper after each press, so posted work runs before the
 * assertions.
 */
package com.jalmelin.app.girlxinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jalmelin.app.girlxinh.db.DataSQLiteManger;
import com.jalmelin.app.girlxinh.utils.DownLoadImageAsync;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FullScreenActivityTest extends AppTestCase {
	private ActivityController<FullScreenActivity> controller;
	private FullScreenActivity viewer;
	private ViewPager pager;
	private int loaded;

	private void open(int position) throws Exception {
		startHome();
		// the home grid goes on loading pages: count the photos the viewer starts from
		loaded = GridTopHomeFragment.arrImageCategory.stream().mapToInt(c -> c.arrImages.size()).sum();
		// The position is sent as a string, the same way the grids send it.
		controller = Robolectric.buildActivity(FullScreenActivity.class,
				new Intent().putExtra("IMAGE_POSITION", position + "")).setup();
		viewer = controller.get();
		pager = viewer.findViewById(R.id.pager);
	}

	private void click(int id) {
		viewer.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageView image() {
		// Each page's image carries the tag "image" plus its index, so this finds the current
		// page's view.
		return pager.findViewWithTag("image" + pager.getCurrentItem());
	}

	private static void waitForToast(String text) throws Exception {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void pagesHidesBarLoadsMoreAndTurns() throws Exception {
		open(3);
		// The pager starts with one page for each photo loaded before the viewer opened.
		assertEquals(loaded, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());

		View bar = viewer.findViewById(R.id.rlBarTop);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Moving the looper clock on three seconds and then waiting gives the toggle thread time
		// to hide the bar.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		waitFor("the bar to hide", () -> bar.getVisibility() != View.VISIBLE);
		// A tap on the photo sends message 1 to the viewer's handler, and the bar must show again.
		image().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());

		Configuration config = new Configuration(viewer.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Landscape fills the screen with CENTER_CROP; portrait fits the whole photo with
		// FIT_CENTER.
		controller.configurationChange(config);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ImageView.ScaleType.CENTER_CROP, image().getScaleType());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ImageView.ScaleType.FIT_CENTER, image().getScaleType());

		int page = GridTopHomeFragment.page;
		// Turning to the last loaded photo must make the home grid load its next page and the
		// pager grow past loaded.
		pager.setCurrentItem(loaded - 1);
		waitFor("the next page", () -> pager.getAdapter().getCount() > loaded
				&& GridTopHomeFragment.page > page);
		assertToggleEndsWith(controller, viewer.threadToggle);
	}

	@Test
	public void downloadSavesPhotoOrSaysWhy() throws Exception {
		open(0);
		click(R.id.llDownload);
		waitForToast("Saved /" + viewer.getString(R.string.app_name) + "/...");
		File[] saved = new File(Environment.getExternalStorageDirectory(),
				viewer.getString(R.string.app_name)).listFiles();
		assertEquals(1, saved.length);
		// The name is four digits followed by five two-digit groups joined by underscores, so two
		// saves in the same second would get the same name.
		assertTrue(saved[0].getName().matches("\\d{4}(_\\d\\d){5}\\.jpg") && saved[0].length() > 0);

		// With storage removed but the network up, the alert names storage. With both gone it
		// names the network, so the network is checked first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.llDownload);
		assertEquals(viewer.getString(R.string.messageStorageNotAvailable), alertMessage());
		shadowOf((ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		click(R.id.llDownload);
		assertEquals(viewer.getString(R.string.messageNetworkError), alertMessage());
	}

	@Test
	public void oneDownloaderSavesEachPhotoUnderItsOwnName() throws Exception {
		open(0);
		// One DownLoadImageAsync instance is reused to save the first photo of two different
		// albums.
		DownLoadImageAsync download = new DownLoadImageAsync(viewer);
		// After each save the loop sleeps into the next second. At 345 ms past a second it sleeps
		// 1010-345 = 665 ms, landing 10 ms into the next one.
		for (int i = 0; i < 2; i++) {
			download.executeUrl(GridTopHomeFragment.arrImageCategory.get(i).arrImages.get(0).url);
			waitForAsyncTasks();
			// the next save falls in a later second
			Thread.sleep(1010 - System.currentTimeMillis() % 1000);
		}
		// Two files show that the second save did not overwrite the first.
		assertEquals(2, new File(Environment.getExternalStorageDirectory(),
				viewer.getString(R.string.app_name)).list().length);
	}

	@Test
	public void setsCroppedScaledWallpaper() throws Exception {
		open(0);
		click(R.id.llSetWallPaper);
		waitForToast(viewer.getString(R.string.setWallPaperSuccess));
		assertCroppedWallpaper(viewer);
	}

	@Test
	public void sharesByEmailAndFacebook() throws Exception {
		open(0);
		// The email check closes the share dialog. Facebook is pressed on that same object after
		// reopening, so the viewer must show the same dialog again.
		Dialog share = assertSharesByEmail(viewer);

		// The delay means Facebook is picked while the photo is still loading, and the success
		// toast still follows.
		slowNetwork();
		click(R.id.llShare);
		share.findViewById(R.id.llShareToFacebook).performClick();
		waitForToast("Share Image Success!!");
		// With the server stopped, the photo fetch fails. Waiting for the tasks before picking
		// Facebook leads to the failure toast.
		stopServer();
		click(R.id.llShare);
		waitForAsyncTasks();
		share.findViewById(R.id.llShareToFacebook).performClick();
		waitForToast("Share image failed, please try again later!!");
	}

	@Test
	public void addsFavoriteOnce() throws Exception {
		open(0);
		String url = GridTopHomeFragment.arrImageCategory.get(0).arrImages.get(0).url;
		click(R.id.llAddFavorite);
		assertEquals("Add to My Favorite!!", ShadowToast.getTextOfLatestToast());
		click(R.id.llAddFavorite);
		// The second press shows no new toast, and the table below holds the URL only once.
		assertEquals(1, ShadowToast.shownToastCount());
		// A manager is opened before the table is read, as store does in FavoritesTest.
		new DataSQLiteManger(viewer).open();
		assertEquals(Arrays.asList(url), DataSQLiteManger.DBTableFavorite.getAllImages());
	}
}
