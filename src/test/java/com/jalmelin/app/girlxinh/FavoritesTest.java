/*
 * Tests the My Favorite screen, drawer item 1, and its viewer, with favorites stored in the app's
 * database before home starts. DownloadsTest also uses the static helpers url, store, select, cell
 * and cells. cell and cells idle the main looper first so the grid has laid out its children. The
 * tests cover the listing order, deleting from the grid and from the viewer, the empty message,
 * sharing, and saving the shown photo.
 */
package com.jalmelin.app.girlxinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.jalmelin.app.girlxinh.db.DataSQLiteManger;
import com.jalmelin.app.girlxinh.db.DataSQLiteManger.DBTableFavorite;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends AppTestCase {
	private HomeActivity home;
	private View screen;
	private StaggeredGridView grid;
	private ActivityController<?> viewer;

	static String url(int id) {
		// The first photo of the album with this id, at the URL the test server serves it from.
		return "http://gallery.example/images/1/" + id + "/photo0.jpg";
	}

	// adds the albums' first photos the app's way; returns all stored
	static List<String> store(int... ids) {
		// Every call to DBTableFavorite here happens between this manager's open and close.
		DataSQLiteManger db = new DataSQLiteManger(RuntimeEnvironment.getApplication());
		db.open();
		for (int id : ids) {
			DBTableFavorite.addFavorite(url(id));
		}
		// Called with no ids it only reads, which is how the tests check what remains. Once every
		// favorite is deleted the tests expect null here, not an empty list.
		List<String> all = DBTableFavorite.getAllImages();
		db.close();
		return all;
	}

	// taps the drawer item; returns the view of the fragment it shows
	static View select(HomeActivity home, int item, Class<?> fragment) {
		ListView drawer = home.findViewById(R.id.left_drawer);
		// Child index item is taken as the row at that position, which holds while the drawer's
		// first row is at the top.
		drawer.performItemClick(drawer.getChildAt(item), item, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is looked up by its class's simple name as the tag.
		return home.getFragmentManager().findFragmentByTag(fragment.getSimpleName()).getView();
	}

	static <T extends View> T cell(StaggeredGridView grid, int i, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		// Child i is the cell at position i only while the grid's first item is on screen.
		return grid.getChildAt(i).findViewById(id);
	}

	static int cells(StaggeredGridView grid) {
		shadowOf(Looper.getMainLooper()).idle();
		return grid.getChildCount();
	}

	private void openFavorites(int... ids) throws Exception {
		store(ids);
		home = startHome();
		screen = select(home, 1, GridMyFavoriteFragment.class);
		grid = screen.findViewById(R.id.gridTop);
	}

	private int message() {
		return screen.findViewById(R.id.rlMessage).getVisibility();
	}

	/**
	 * Clicks the cell directly instead of tapping it, then builds the viewer from the intent the
	 * click started.
	 */
	private FullScreenMyFavoriteActivity openViewer(int i) {
		cell(grid, i, R.id.item_list_home_image).performClick();
		viewer = Robolectric.buildActivity(FullScreenMyFavoriteActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		return (FullScreenMyFavoriteActivity) viewer.get();
	}

	@After
	public void closeViewer() {
		if (viewer != null) {
			viewer.pause().stop().destroy();
		}
	}

	@Test
	public void emptyMessageWhenNoneStored() throws Exception {
		openFavorites();
		assertEquals(0, cells(grid));
		assertEquals(View.VISIBLE, message());
		assertEquals(home.getString(R.string.messageEmptyFavorite),
				((TextView) screen.findViewById(R.id.tvMessage)).getText().toString());
	}

	@Test
	public void gridListsDeletesAndOpens() throws Exception {
		openFavorites(12, 11);
		// Stored as 12 then 11 but listed as 11, 12; the cell indexes below follow this listed
		// order.
		assertEquals(Arrays.asList(url(11), url(12)), GridMyFavoriteFragment.arrFavorite);
		assertEquals(2, cells(grid));
		assertEquals(View.GONE, message());

		cell(grid, 1, R.id.item_list_home_image).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FullScreenMyFavoriteActivity.class.getName(), intent.getComponent().getClassName());
		// Position 1 is the second cell, album 12's photo; the viewer gets it as a string.
		assertEquals("1", intent.getStringExtra("IMAGE_POSITION"));

		// Deleting cell 0 removes url(11) from the database and the grid together. The message
		// stays hidden until the last favorite goes.
		cell(grid, 0, R.id.item_list_home_btnDeleteFavorite).performClick();
		assertEquals(Arrays.asList(url(12)), store());
		assertEquals(1, cells(grid));
		assertEquals(View.GONE, message());
		cell(grid, 0, R.id.item_list_home_btnDeleteFavorite).performClick();
		// With the table empty, getAllImages gives null, so store returns null.
		assertNull(store());
		assertEquals(0, cells(grid));
		assertEquals(View.VISIBLE, message());
	}

	@Test
	public void viewerPagesAndDeletesCurrent() throws Exception {
		openFavorites(11, 12, 13);
		FullScreenMyFavoriteActivity viewer = openViewer(1);
		ViewPager pager = viewer.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// For a photo that is already a favorite, this button removes it; here that is album 12's
		// photo at position 1.
		viewer.findViewById(R.id.llAddFavorite).performClick();
		assertEquals(Arrays.asList(url(11), url(13)), store());
		assertEquals(Arrays.asList(url(11), url(13)), GridMyFavoriteFragment.arrFavorite);
		assertEquals(2, cells(grid));
		assertEquals(2, pager.getAdapter().getCount());
		// The pager stays at item 1, which now holds album 13's photo, the next one in the
		// shortened list.
		assertEquals(1, pager.getCurrentItem());
		assertToggleEndsWith(this.viewer, viewer.threadToggle);
		this.viewer = null;
	}

	@Test
	public void viewerSharesByEmail() throws Exception {
		openFavorites(12);
		assertSharesByEmail(openViewer(0));
	}

	@Test
	public void viewerDownloadSavesCurrentPhoto() throws Exception {
		openFavorites(12, 17);
		FullScreenMyFavoriteActivity viewer = openViewer(1);
		// With storage removed, the download stops at an alert and writes nothing. Storage is
		// mounted again before the real download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		viewer.findViewById(R.id.llDownload).performClick();
		assertEquals(home.getString(R.string.messageStorageNotAvailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		viewer.findViewById(R.id.llDownload).performClick();
		String appName = home.getString(R.string.app_name);
		// The toast names only the folder, not the file.
		waitFor("the saved toast",
				() -> ("Saved /" + appName + "/...").equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(Environment.getExternalStorageDirectory(), appName).listFiles();
		// Exactly one file also shows that the first attempt, made without storage, wrote nothing.
		assertEquals(1, saved.length);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		// The first two bytes must be JPEG's start-of-image marker, so the saved file is a JPEG.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		// album 17's photo is 240x320, album 12's 240x400
		assertEquals(320, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
	}
}
