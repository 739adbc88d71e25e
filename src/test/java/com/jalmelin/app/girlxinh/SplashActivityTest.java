/*
 * Checks the splash scene: played to its end, it starts the home activity after a further second
 * and finishes itself; when its surface is destroyed midway, its drawing thread stops and a fresh
 * play still ends and opens home. The second test drives the scene by hand and reads its private
 * splashThread and isLastDrop fields by reflection.
 */
package com.jalmelin.app.girlxinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.jalmelin.app.girlxinh.views.SceneSplash;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestCase {

	@Test
	public void sceneEndsAndOpensHome() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue("the scene ends", playSplashScene(splash) < 5000);
		// Nothing starts the moment the scene ends; the start waits for the idle below.
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void sceneStopsWithItsSurfaceAndPlaysAgainOnANewOne() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		SceneSplash scene = scene(splash);
		SurfaceHolder holder = surface(scene);
		scene.surfaceCreated(holder);
		Thread first = (Thread) field(scene, "splashThread");
		// Steps the scene by hand until isLastDrop turns true, before the scene has ended.
		while (!(Boolean) field(scene, "isLastDrop")) {
			scene.update();
		}
		// the app goes to the background halfway through the scene
		scene.surfaceDestroyed(holder);
		// surfaceDestroyed returns only once the drawing thread has ended.
		assertFalse(first.isAlive());
		assertTrue("the scene ends", playSplashScene(splash) < 5000);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
