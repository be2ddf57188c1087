/*
 * Drives MainActivity under Robolectric, starting from the package's launch intent, and checks the
 * flashlight's toggle, pause/resume and back-key behaviour. ShadowShellExe replaces
 * ShellExe.execCommand so that a test can make the command fail or read the script it was given.
 * setUp resets the failure flag before every test. The private helpers read the background
 * drawable's resource id and, by reflection, the activity's camera and mp fields, so renaming
 * those fields breaks these tests.
 */
package com.android.flashlight.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.android.flashlight.R;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowShellExe.class)
public class MainActivityTest {

	/** Stands in for the phone's shell and gpio LED, absent here. */
	@Implements(ShellExe.class)
	public static class ShadowShellExe {
		/**
		 * Static, so one value is shared by the whole test class; setUp clears it before every
		 * test.
		 */
		static boolean denied;
		/**
		 * Never reset, so it can still hold a script from an earlier test; read it only after this
		 * test's own tap.
		 */
		static String ran;

		@Implementation
		protected static int execCommand(String[] command) throws IOException {
			if (denied) {
				throw new IOException();
			}
			// Keeps the script that follows "sh", "-c". A command with fewer than three elements
			// throws ArrayIndexOutOfBoundsException here.
			ran = command[2];
			return 0;
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		ShadowShellExe.denied = false;
		// Robolectric plays a clip only once it knows the clip's length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.android.flashlight/"
				+ R.raw.Plastic_Pipe), new ShadowMediaPlayer.MediaInfo(100, 0));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.android.flashlight");
		// Fails early if the manifest's launcher entry stops resolving to MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs the lifecycle through resume, so the camera and player already exist when a
		// test starts.
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
	}

	private int background() {
		return shadowOf(activity.findViewById(R.id.main_bg_lay).getBackground()).getCreatedFromResId();
	}

	private Camera camera() {
		return ReflectionHelpers.getField(activity, "camera");
	}

	private MediaPlayer sound() {
		return ReflectionHelpers.getField(activity, "mp");
	}

	private void tap() {
		activity.findViewById(R.id.main_toggle_btn).performClick();
	}

	@Test
	public void startShowsLightOffAndOpensCamera() {
		assertEquals(R.drawable.light_off, background());
		assertTrue(activity.findViewById(R.id.main_toggle_btn).isShown());
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void tapTurnsLightOnOnlyIfTheShellRuns() {
		// A tap whose shell command throws must leave the light off, with no wake lock. The next
		// working tap then turns the light on, so the failed tap did not flip the state.
		ShadowShellExe.denied = true;
		tap();
		assertEquals(R.drawable.light_off, background());
		assertFalse(activity.wakeLock.isHeld());
		ShadowShellExe.denied = false;
		tap();
		assertEquals(R.drawable.light_on, background());
		assertTrue(activity.wakeLock.isHeld());
		assertTrue(shadowOf(sound()).isReallyPlaying());
		assertEquals("echo 1 >> /proc/gpio34", ShadowShellExe.ran);
	}

	@Test
	public void secondTapTurnsLightOff() {
		tap();
		tap();
		assertEquals(R.drawable.light_off, background());
		assertFalse(activity.wakeLock.isHeld());
		assertEquals("echo 0 >> /proc/gpio34", ShadowShellExe.ran);
	}

	@Test
	public void pauseFreesCameraAndSoundOnlyWithLightOff() {
		controller.pause();
		assertNull(camera());
		assertNull(sound());
		controller.resume();
		assertNotNull(sound());
		assertNotNull(camera());
		tap();
		Camera camera = camera();
		// With the light on, pausing keeps the same camera instance instead of releasing and
		// reopening it.
		controller.pause().resume();
		assertSame(camera, camera());
		assertEquals(R.drawable.light_on, background());
		tap();
		assertFalse(activity.wakeLock.isHeld());
	}

	@Test
	public void backKeyTurnsLightOffAndFinishes() {
		tap();
		// Taken before the back key, because the test then reads release state from this instance
		// rather than from the field.
		Camera camera = camera();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(R.drawable.light_off, background());
		assertFalse(activity.wakeLock.isHeld());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(activity.isFinishing());
	}
}
