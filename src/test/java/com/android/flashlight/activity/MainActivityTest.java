package com.android.flashlight.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.android.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Robolectric plays a clip only once it knows the clip's length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.android.flashlight/"
				+ R.raw.Plastic_Pipe), new ShadowMediaPlayer.MediaInfo(100, 0));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.android.flashlight");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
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

	private boolean ledTried(String value) {
		return ShadowLog.getLogsForTag("led_effect_switch").stream()
				.anyMatch(log -> log.msg.equals("/proc/gpio34" + value));
	}

	@Test
	public void startShowsLightOffAndOpensCamera() {
		assertEquals(R.drawable.light_off, background());
		assertTrue(activity.findViewById(R.id.main_toggle_btn).isShown());
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void tapTurnsLightOn() {
		tap();
		assertEquals(R.drawable.light_on, background());
		assertTrue(activity.wakeLock.isHeld());
		assertTrue(shadowOf(sound()).isReallyPlaying());
		assertTrue(ledTried("1"));
	}

	@Test
	public void secondTapTurnsLightOff() {
		tap();
		tap();
		assertEquals(R.drawable.light_off, background());
		assertFalse(activity.wakeLock.isHeld());
		assertTrue(ledTried("0"));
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
		controller.pause().resume();
		assertSame(camera, camera());
		assertEquals(R.drawable.light_on, background());
		tap();
		assertFalse(activity.wakeLock.isHeld());
	}

	@Test
	public void backKeyTurnsLightOffAndFinishes() {
		tap();
		Camera camera = camera();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(R.drawable.light_off, background());
		assertFalse(activity.wakeLock.isHeld());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(activity.isFinishing());
	}
}
