/*
 * Shows a full-screen flashlight with one toggle button: each click plays a short sound and flips
 * the light between off and on. Every switch goes through toggleLight, which has led_effect_switch
 * run a shell command through ShellExe. State, the background image and the wake lock change only
 * when that command exits with 0. onResume reopens the camera and sound player that onPause
 * released while the light was off. The back key turns the light off, frees the camera and
 * finishes the activity.
 */
package com.android.flashlight.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.flashlight.R;

import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener {

	private RelativeLayout main_bg;
	private MediaPlayer mp;
	/**
	 * 0 means the light is off and 1 means it is on; only toggleLight changes it.
	 */
	private int state = 0;
	private Camera camera = null;
	PowerManager powerManager = null;
	/**
	 * A full wake lock, held while the light is on; acquire in case 1 and release in case 0 stay
	 * paired because state changes only after a successful write.
	 */
	PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mp = MediaPlayer.create(this, R.raw.Plastic_Pipe);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Flashlight Lock");
		main_bg = findViewById(R.id.main_bg_lay);
		Button toggleBtn = findViewById(R.id.main_toggle_btn);
		toggleBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mp.start();
		// The toggle button is the only view given this listener, so other ids are ignored, though
		// the sound has already started.
		if (v.getId() == R.id.main_toggle_btn) {
			if (state == 0) {
				toggleLight(1);
			} else {
				toggleLight(0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the click sound is released in onPause, so create it again
		if (mp == null) {
			mp = MediaPlayer.create(this, R.raw.Plastic_Pipe);
		}
		if (camera == null) {
			camera = Camera.open();
			camera.startPreview();
			camera.getParameters();
		}
		// Resuming keeps the state, so the background matches the LED and the wake lock.
		main_bg.setBackgroundResource(state == 1 ? R.drawable.light_on : R.drawable.light_off);
	}

	@Override
	protected void onPause() {
		// With the light on, the camera and player stay held through the pause; onResume only
		// opens what is null.
		if (state == 0) {
			if (camera != null) {
				camera.stopPreview();
				mp.release();
				mp = null;
				camera.release();
				camera = null;
			}
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 关闭闪光灯
			if (state == 1) {
				toggleLight(0);
			}

			if (camera != null) {
				camera.stopPreview();
				mp.release();
				camera.release();
				camera = null;
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 闪光灯开关控制状态
	private void toggleLight(int newState) {
		// The light is driven by writing "1" or "0" to /proc/gpio34 through the shell, not
		// through the camera; if that fails, nothing changes.
		if (led_effect_switch("/proc/gpio34", "" + newState) != 0) {
			return;
		}
		state = newState;
		switch (newState) {
		case 0:
			main_bg.setBackgroundResource(R.drawable.light_off);
			wakeLock.release();
			break;
		case 1:
			main_bg.setBackgroundResource(R.drawable.light_on);
			wakeLock.acquire();
			break;
		}
	}

	/**
	 * Builds "echo value >> path", so "1" and "/proc/gpio34" give "echo 1 >> /proc/gpio34".
	 * Returns ShellExe's result (0 on success, -1 on a nonzero exit), or -1 when the process
	 * cannot be started.
	 */
	private int led_effect_switch(String path, String value) {
		try {
			Log.i("led_effect_switch", path + value);
			int exitValue = ShellExe.execCommand(new String[] { "/system/bin/sh",
					"-c", "echo " + value + " >> " + path });
			if (exitValue == 0) {
				Log.i("led_effect_switch", "led_effect_switch success");
			} else {
				Log.i("led_effect_switch", "led_effect_switch failed");
			}
			return exitValue;
		} catch (IOException e) {
			Log.i("led_effect_switch", e.toString());
			return -1;
		}
	}
}
