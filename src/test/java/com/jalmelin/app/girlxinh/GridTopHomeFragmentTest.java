/*
 * Checks the home grid of albums against the local gallery server: loading the next page after a
 * failed one, a refresh once the network returns, the maintenance dialog, where a tap on an album
 * cell leads, and copying an album's photos to the favourites table. The tests read the fragment's
 * static arrImageCategory and page directly and compare the list with the grid's adapter. Expected
 * values follow GalleryServer's rules: ten albums per page with consecutive ids, photoCount(id)
 * photos in each, and photo URLs built from URL.
 */
package com.jalmelin.app.girlxinh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.jalmelin.app.girlxinh.db.DataSQLiteManger;
import com.jalmelin.app.girlxinh.db.DataSQLiteManger.DBTableFavorite;
import com.jalmelin.app.girlxinh.model.ImageCategory;
import com.jalmelin.app.girlxinh.model.Images;

import gallery.GalleryServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GridTopHomeFragmentTest extends AppTestCase {
	static final String URL = "http://gallery.example/images/1/";

	@Test
	public void nextPageLoadsAfterAFailedOneAndPhotosAreNumberedAcrossAlbums() throws Exception {
		HomeActivity home = startHome();
		GridTopHomeFragment f = settle(home);
		StaggeredGridView grid = home.findViewById(R.id.gridTop);
		List<ImageCategory> a = GridTopHomeFragment.arrImageCategory;
		int n = a.size(), page = GridTopHomeFragment.page;
		stopServer();
		// The arguments say the last four of n albums are on screen, the end of the list, which is
		// what asks for the next page.
		f.onScroll(grid, n - 4, 4, n);
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(home.getString(R.string.messageServerMaintain),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// With the server back, the same scroll must load, so the failed request must not stop
		// later pages from loading.
		startServer();
		f.onScroll(grid, n - 4, 4, n);
		waitFor("the next page", () -> a.size() >= n + 10);
		settle(home);
		assertEquals(a.size(), grid.getAdapter().getCount());
		// page is read before the failing scroll, so the one request that succeeds is for that
		// same page; with page 2 the first new album has idInWeb "20".
		assertEquals(page * 10 + "", a.get(n).idInWeb);
		int id = Integer.parseInt(a.get(0).idInWeb), photo = 0;
		// The list begins at the start of a page, so its first id is a multiple of ten.
		assertEquals(0, id % 10);
		// An album's idCategory is the running index of its first photo over all albums, and photo
		// ids continue that count; starting at album 0, albums 0, 1 and 2 hold 1, 2 and 3 photos,
		// so their idCategory values are 0, 1 and 3.
		for (ImageCategory album : a) {
			int count = GalleryServer.photoCount(id);
			assertEquals(id + "", album.idInWeb);
			assertEquals("Album " + id, album.title);
			assertEquals(count + "", album.numberPhoto);
			assertEquals(photo + "", album.idCategory);
			assertEquals(count, album.arrImages.size());
			for (int j = 0; j < count; j++) {
				Images img = album.arrImages.get(j);
				assertEquals(photo++ + "", img.id);
				assertEquals(URL + id + "/photo" + j + ".jpg", img.url);
				assertFalse(img.isFavorite);
			}
			// Ids step by one across the page boundary too, so the appended page follows the first
			// without a gap.
			id++;
		}
	}

	@Test
	public void refreshLoadsOnceTheNetworkIsBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		// Saved so the real network can be put back before the refresh.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With no active network the fragment shows its message area and refresh button instead of
		// loading.
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlMessage).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnRefresh).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);
		home.findViewById(R.id.btnRefresh).performClick();
		// a scroll while that page loads fetches it no second time
		((GridTopHomeFragment) home.getFragmentManager().findFragmentById(R.id.rlContentHomePage))
				.onScroll(home.findViewById(R.id.gridTop), 0, 2, 2);
		settle(home);
		List<ImageCategory> a = GridTopHomeFragment.arrImageCategory;
		// Each album id is the first id plus its index, so no page was appended twice.
		for (int i = 1; i < a.size(); i++) {
			assertEquals(Integer.parseInt(a.get(0).idInWeb) + i + "", a.get(i).idInWeb);
		}
	}

	@Test
	public void failedRequestShowsMaintenanceDialogWhoseOkFinishes() throws Exception {
		// Stopped before the activity starts, so the very first page request fails.
		stopServer();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.messageServerMaintain), shadowOf(dialog).getMessage());
		// Not cancelable, so only its buttons can close it.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The button's click reaches its listener through the main looper's queue, so idling runs
		// it before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void albumCellOpensViewerOrAlbumScreen() throws Exception {
		HomeActivity home = startHome();
		settle(home);
		StaggeredGridView grid = home.findViewById(R.id.gridTop);
		// Four consecutive ids give each of the four values of id % 4, so counts 1 to 4 each
		// appear once and both branches below run.
		for (int i = 0; i < 4; i++) {
			ImageCategory album = GridTopHomeFragment.arrImageCategory.get(i);
			grid.getChildAt(i).findViewById(R.id.item_list_home_image).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			int count = album.arrImages.size();
			if (count == 1) {
				assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
				// A one-photo album goes straight to the viewer, with its idCategory as the
				// position of its single photo over all photos.
				assertEquals(album.idCategory, intent.getStringExtra("IMAGE_POSITION"));
				continue;
			}
			// Larger albums open the album screen with the album's index in the list; building
			// that screen from the same intent checks its title, photo count and grid.
			assertEquals(i + "", intent.getStringExtra("IMAGE_POSITION"));
			GroupPhotoActivity group = Robolectric.buildActivity(GroupPhotoActivity.class, intent)
					.setup().get();
			assertEquals(album.title, ((TextView) group.findViewById(R.id.tvTitle)).getText().toString());
			assertEquals(count + " ảnh", ((TextView) group.findViewById(R.id.tvNumPhoto)).getText().toString());
			assertEquals(count, ((StaggeredGridView) group.findViewById(R.id.groupGridTop)).getAdapter()
					.getCount());
		}
	}

	@Test
	public void albumToFavouritesStoresOnlyPhotosNotYetStored() throws Exception {
		// The static DBTableFavorite calls are made between the manager's open and close.
		DataSQLiteManger db = new DataSQLiteManger(RuntimeEnvironment.getApplication());
		db.open();
		// Stores photo0 of albums 1, 11, 21 and so on up to 1991, the second album of each of the
		// first 200 pages.
		for (int p = 0; p < 200; p++) {
			DBTableFavorite.addFavorite(URL + (p * 10 + 1) + "/photo0.jpg");
		}
		db.close();
		GridTopHomeFragment f = settle(startHome());
		ImageCategory album = GridTopHomeFragment.arrImageCategory.get(1);
		for (Images img : album.arrImages) {
			// The list's second album is one of those, so only its first photo starts as a
			// favourite.
			assertEquals(img.url.endsWith("photo0.jpg"), img.isFavorite);
		}
		// Run twice: the second call must add nothing.
		for (int k = 0; k < 2; k++) {
			f.addImageCategoryToFavorite(album);
			db.open();
			// 199 rows from other albums plus every photo of this one; with two photos that is
			// 201, and the stored photo0 is not added again.
			assertEquals(199 + album.arrImages.size(), DBTableFavorite.getAllImages().size());
			for (Images img : album.arrImages) {
				assertTrue(DBTableFavorite.isFavorite(img.url));
			}
			db.close();
		}
	}
}
