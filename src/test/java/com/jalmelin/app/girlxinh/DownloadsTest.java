/*
 * Tests the Download screen and its viewer against pictures written straight into the folder named
 * after the app under external storage. Each test seeds that folder with served photos, starts
 * home, picks drawer item 2, and checks the grid, the empty message or the full-screen viewer. The
 * helpers share the fields home, screen, grid and viewer, so openDownloads must run before
 * openViewer, and closeViewer destroys any viewer still open after a test.
 */
package com.jalmelin.app.girlxinh;

import static com.jalmelin.app.girlxinh.FavoritesTest.cell;
import static com.jalmelin.app.girlxinh.FavoritesTest.cells;
import static com.jalmelin.app.girlxinh.FavoritesTest.select;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.etsy.android.grid.StaggeredGridView;

import gallery.GalleryServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends AppTestCase {
	private HomeActivity home;
	private View screen;
	private StaggeredGridView grid;
	private ActivityController<FullScreenDownloadActivity> viewer;

	// leaves the albums' photos in the download folder, then opens Download
	private File[] openDownloads(int... ids) throws Exception {
		// The folder has the app's name. Files are named by index, not by album, so the grid's
		// order need not follow the ids given.
		File folder = new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.app_name));
		folder.mkdirs();
		File[] files = new File[ids.length];
		for (int i = 0; i < ids.length; i++) {
			files[i] = new File(folder, i + ".jpg");
			// Each file holds the bytes of that album's first photo as the test server serves it.
			Files.write(files[i].toPath(), GalleryServer.picture("" + ids[i], "photo0.jpg"));
		}
		home = startHome();
		screen = select(home, 2, GridDownloadFragment.class);
		grid = screen.findViewById(R.id.gridTop);
		return files;
	}

	// the picture that the view shows, once Glide's cross-fade from the placeholder has begun
	private static Drawable shown(ImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1)
				: drawable;
	}

	// waits until the view shows the file's picture (album 12's is 240x400, 17's 240x320)
	private static void assertShows(ImageView view, File file) throws InterruptedException {
		// The check waits until the view holds a GlideDrawable and has been laid out, so the
		// decoded picture is measured, not the placeholder.
		waitFor("the picture of " + file, () -> shown(view) instanceof GlideDrawable
				&& view.getHeight() > 0);
		Bitmap picture = BitmapFactory.decodeFile(file.getPath());
		// The shown picture must keep the file's ratio within 1 for rounding. For album 12's
		// 240x400 file, a drawable 120 wide must be 199 to 201 high (400*120/240 = 200).
		assertEquals(picture.getHeight() * shown(view).getIntrinsicWidth() / picture.getWidth(),
				shown(view).getIntrinsicHeight(), 1);
	}

	private FullScreenDownloadActivity openViewer(int i) throws InterruptedException {
		// The cell must show its picture first, so the tap at its centre lands on a laid-out view
		// with a real size.
		assertShows(cell(grid, i, R.id.item_list_home_image), GridDownloadFragment.arrDownload.get(i));
		tap(home, cell(grid, i, R.id.item_list_home_image));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FullScreenDownloadActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("" + i, intent.getStringExtra("IMAGE_POSITION"));
		// Robolectric does not run the started intent. The viewer is built from it here and kept
		// so closeViewer can destroy it.
		viewer = Robolectric.buildActivity(FullScreenDownloadActivity.class, intent).setup();
		return viewer.get();
	}

	@After
	public void closeViewer() {
		if (viewer != null) {
			viewer.pause().stop().destroy();
		}
	}

	@Test
	public void emptyMessageWhenNoneSaved() throws Exception {
		openDownloads();
		assertEquals(0, cells(grid));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rlMessage).getVisibility());
		assertEquals(home.getString(R.string.messageEmptyDownload),
				((TextView) screen.findViewById(R.id.tvMessage)).getText().toString());
	}

	@Test
	public void gridShowsSavedPicturesAndOpensViewer() throws Exception {
		File[] files = openDownloads(17, 12, 18);
		List<File> listed = GridDownloadFragment.arrDownload;
		// Compared as sets because the listing order is the app's own; the checks below follow
		// that listing order.
		assertEquals(new HashSet<>(List.of(files)), new HashSet<>(listed));
		assertEquals(3, cells(grid));
		assertEquals(View.GONE, screen.findViewById(R.id.rlMessage).getVisibility());
		for (int i = 0; i < 3; i++) {
			assertShows(cell(grid, i, R.id.item_list_home_image), listed.get(i));
		}
		FullScreenDownloadActivity viewer = openViewer(2);
		ViewPager pager = viewer.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertShows(pager.findViewWithTag("image2"), listed.get(2));
		// Closing here checks that the viewer's toggle thread ends. Clearing the field keeps
		// closeViewer from destroying the viewer a second time.
		assertToggleEndsWith(this.viewer, viewer.threadToggle);
		this.viewer = null;
	}

	@Test
	public void viewerSetsWallpaper() throws Exception {
		openDownloads(17, 18);
		FullScreenDownloadActivity viewer = openViewer(1);
		viewer.findViewById(R.id.llSetWallPaper).performClick();
		String success = viewer.getString(R.string.setWallPaperSuccess);
		// The success toast marks the end of the wallpaper work, so the bitmap is read only after
		// it appears.
		waitFor("the wallpaper toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
		assertCroppedWallpaper(viewer);
	}

	@Test
	public void viewerSharesByEmail() throws Exception {
		openDownloads(17, 18);
		// Runs the shared email check on the viewer opened at the first listed picture.
		assertSharesByEmail(openViewer(0));
	}
}
