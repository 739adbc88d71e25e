package com.jalmelin.app.girlxinh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTestCase {

	static void slide(View menu, DrawerLayout drawer) {
		menu.performClick();
		for (int i = 0; i < 60; i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void menuTogglesDrawerAndItemsSwapContent() throws Exception {
		HomeActivity home = startHome();
		settle(home);
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		ListView list = home.findViewById(R.id.left_drawer);
		TextView title = home.findViewById(R.id.tvTitleBarHome);
		String[] items = home.getResources().getStringArray(R.array.navigation_drawer_items_array);
		View menu = home.findViewById(R.id.iconMenu);
		slide(menu, drawer);
		assertTrue(drawer.isDrawerOpen(list));
		assertEquals(home.getString(R.string.app_name), title.getText().toString());
		slide(menu, drawer);
		assertFalse(drawer.isDrawerVisible(list));
		assertEquals(items[0], title.getText().toString());
		Class<?>[] screens = { GridMyFavoriteFragment.class, GridDownloadFragment.class,
				GridTopHomeFragment.class };
		for (int i = 1; i <= 3; i++) {
			list.performItemClick(list.getChildAt(i % 3), i % 3, 0);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i - 1], home.getFragmentManager()
					.findFragmentById(R.id.rlContentHomePage).getClass());
			assertEquals(items[i % 3], title.getText().toString());
		}
		settle(home);
	}

	@Test
	public void backShowsInterstitialInsteadOfFinishing() throws Exception {
		HomeActivity home = startHome();
		settle(home);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(home.isFinishing());
	}
}
