/*
 * Checks the album screen opened for the first home album with at least three photos: the
 * select-all and uncheck modes of the photo check boxes, saving the checked photos to a folder
 * named after the app on external storage, a save where one photo fails, and the messages when
 * nothing is checked or storage is missing. Each test calls open first, which fills group, grid
 * and photos; the check helpers compare each photo's isChecked flag with its cell's box.
 */
package com.jalmelin.app.girlxinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.etsy.android.grid.StaggeredGridView;
import com.jalmelin.app.girlxinh.model.Images;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GroupPhotoActivityTest extends AppTestCase {
	private GroupPhotoActivity group;
	private StaggeredGridView grid;
	private List<Images> photos;

	private void open() throws Exception {
		startHome();
		int pos = 0;
		// With photoCount cycling 1 to 4 over consecutive ids, an album with three or more photos
		// turns up within the first four, so the loop stops early.
		while (GridTopHomeFragment.arrImageCategory.get(pos).arrImages.size() < 3) {
			pos++;
		}
		photos = GridTopHomeFragment.arrImageCategory.get(pos).arrImages;
		group = Robolectric.buildActivity(GroupPhotoActivity.class,
				new Intent().putExtra("IMAGE_POSITION", pos + "")).setup().get();
		grid = group.findViewById(R.id.groupGridTop);
	}

	private void click(int id) {
		group.findViewById(id).performClick();
		// Idling runs work the click posted before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CheckBox box(int i) {
		return grid.getChildAt(i).findViewById(R.id.cbImage);
	}

	private void assertBoxes(int visibility) {
		// Every photo has a cell on screen, so box(i) can reach each of them.
		assertEquals(photos.size(), grid.getChildCount());
		for (int i = 0; i < photos.size(); i++) {
			assertEquals(visibility, box(i).getVisibility());
			assertEquals(photos.get(i).isChecked, box(i).isChecked());
		}
	}

	@Test
	public void selectTapDownloadAndOpenPhoto() throws Exception {
		open();
		click(R.id.btnSelectAll);
		assertBoxes(View.VISIBLE);
		assertTrue(photos.stream().allMatch(p -> p.isChecked));
		assertEquals(View.VISIBLE, group.findViewById(R.id.btnDownload).getVisibility());
		assertEquals(View.VISIBLE, group.findViewById(R.id.btnUnChecked).getVisibility());
		click(R.id.btnUnChecked);
		assertBoxes(View.INVISIBLE);
		assertEquals(View.VISIBLE, group.findViewById(R.id.btnSelectAll).getVisibility());

		click(R.id.btnSelectAll);
		// Unchecking the first photo leaves it out of the download below.
		box(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, photos.get(0).isChecked);
		assertBoxes(View.VISIBLE);
		group.findViewById(R.id.btnDownload).performClick();
		// The progress dialog is already showing right after the click, before any file is saved.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// all downloads end before their results are handled
		waitForAsyncTasks();
		File dir = new File(Environment.getExternalStorageDirectory(),
				group.getString(R.string.app_name));
		waitFor("the saved photos", () -> !progress.isShowing());
		String[] names = dir.list();
		Arrays.sort(names);
		// One file fewer than photos, because photo 0 was unchecked.
		assertEquals(photos.size() - 1, names.length);
		// Names are the stamp followed by [i].jpg, with i counting saved files from 0; with three
		// photos and the first unchecked they are stamp[0].jpg and stamp[1].jpg. The stamp is four
		// digits, then five underscore-separated pairs of digits.
		String stamp = names[0].replace("[0].jpg", "");
		assertTrue(stamp.matches("\\d{4}(_\\d\\d){5}"));
		for (int i = 0; i < names.length; i++) {
			assertEquals(stamp + "[" + i + "].jpg", names[i]);
		}
		// Only the progress dialog was ever shown, so no error dialog came up.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Saved /Girl Xinh/...", ShadowToast.getTextOfLatestToast());

		grid.getChildAt(1).findViewById(R.id.item_list_home_image).performClick();
		Intent viewer = shadowOf(group).getNextStartedActivity();
		assertEquals(FullScreenActivity.class.getName(), viewer.getComponent().getClassName());
		// A tap on a cell opens the viewer at that photo's own id, not its place in the album.
		assertEquals(photos.get(1).id, viewer.getStringExtra("IMAGE_POSITION"));
	}

	@Test
	public void downloadOfAPhotoThatFailsStillEndsAndSavesTheRest() throws Exception {
		open();
		// nothing answers there
		photos.get(1).url = photos.get(1).url.replace("gallery.example/", "gallery.example:81/");
		click(R.id.btnSelectAll);
		click(R.id.btnDownload);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitForAsyncTasks();
		// The progress dialog still closes although one download failed.
		waitFor("the progress dialog to close", () -> !progress.isShowing());
		// All photos were checked, so one file fewer than photos means only the failing one is
		// missing.
		assertEquals(photos.size() - 1, new File(Environment.getExternalStorageDirectory(),
				group.getString(R.string.app_name)).list().length);
		assertTrue(ShadowToast.showedToast("Saved /Girl Xinh/..."));
	}

	@Test
	public void downloadWithNoneCheckedOrNoStorage() throws Exception {
		open();
		click(R.id.btnSelectAll);
		for (int i = 0; i < photos.size(); i++) {
			box(i).performClick();
		}
		click(R.id.btnDownload);
		assertEquals("Please select image!!", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Selecting all again lets the download get past the nothing-checked message and reach the
		// storage check.
		click(R.id.btnSelectAll);
		click(R.id.btnDownload);
		assertEquals(group.getString(R.string.messageStorageNotAvailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
