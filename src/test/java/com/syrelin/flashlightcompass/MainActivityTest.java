/*
 * Robolectric tests drive MainActivity through its lifecycle and check the torch button, camera
 * use, the missing-flash dialog, compass turning, battery text, strobe timing, the back key and
 * panel switching. setUp runs before each test: it clears the static camera, reports a camera
 * flash as present and adds an orientation sensor. Helpers build a resumed activity and read a
 * button's image or the current flash mode. Tests read the activity's fields directly and idle the
 * main looper so broadcasts, dialog clicks and posted strobe ticks run before each check.
 */
package com.syrelin.flashlightcompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The Robolectric application, used here for its package manager, sensor service and
	 * broadcasts.
	 */
	private Context app;

	@Before
	public void setUp() {
		// The camera field is static and outlives each test's activity.
		MainActivity.camera = null;
		app = RuntimeEnvironment.getApplication();
		// Flash is reported present by default, so start() reaches the torch path; the no-flash
		// test sets it back to false before building its activity.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// The orientation sensor is added before any activity is built, so it is already there
		// when the activity starts.
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	private ShadowSensorManager sensors() {
		// Shadow of the application's sensor manager; the compass test checks its registered
		// listeners.
		return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	}

	private static MainActivity start() {
		// setup() takes the activity through create, start and resume, so each test begins with
		// the activity already resumed.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int imageOf(ImageView view) {
		// Gives the resource id the drawable was loaded from, which the tests compare against
		// R.drawable.on and R.drawable.off.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String flashMode() {
		// Reads through the static camera, so it is only called while a camera is held; it would
		// throw once the field is null.
		return MainActivity.camera.getParameters().getFlashMode();
	}

	@Test
	public void startShowsCompassAndTorchButton() {
		MainActivity activity = start();
		LinearLayout compassbg = activity.findViewById(R.id.compassbg);
		// The compass view is expected as the first child of the compassbg layout.
		assertSame(activity.imageCompass, compassbg.getChildAt(0));
		assertEquals(R.drawable.on, imageOf(activity.btnFlash));
		assertEquals(View.VISIBLE, activity.mainbg.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void torchTapsLightAndReleaseTheCamera() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.btnFlash.performClick();
		// A local reference is kept so the camera's parameters and released state can still be
		// checked after the second tap clears the static field.
		Camera camera = MainActivity.camera;
		assertNotNull(camera);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.off, imageOf(activity.btnFlash));

		activity.btnFlash.performClick();
		assertNull(MainActivity.camera);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.on, imageOf(activity.btnFlash));
		assertFalse(activity.isCameraInUse());

		// Destroyed while lit, the camera is let go, so a relaunched activity lights it again.
		activity.btnFlash.performClick();
		controller.pause().stop().destroy();
		start().btnFlash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
	}

	@Implements(Camera.class)
	public static class BusyCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void torchStaysOffWhileAnotherAppHoldsTheCamera() {
		MainActivity activity = start();
		activity.btnFlash.performClick();
		// The failed open leaves no camera, isOn stays false and the button keeps its "on" image.
		assertNull(MainActivity.camera);
		assertFalse(activity.isOn);
		assertEquals(R.drawable.on, imageOf(activity.btnFlash));
	}

	@Test
	public void noFlashShowsErrorAndOkFinishes() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		MainActivity activity = start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(alert).getTitle().toString());
		assertEquals("Sorry, your device doesn't support flash light!", shadowOf(alert).getMessage().toString());
		// Without flash the button gets no click listener at all.
		assertFalse(activity.btnFlash.hasOnClickListeners());

		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the messages queued by the dialog button click before finishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void compassTurnsByHeadingWhileResumed() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertFalse(sensors().getListeners().isEmpty());

		// A heading of 90.7 gives a direction of 90, not 91, so the value is cut to an int rather
		// than rounded.
		activity.onSensorChanged(SensorManager.SENSOR_ORIENTATION, new float[] {90.7f, 0, 0});
		assertEquals(90, activity.imageCompass.direction);
		// Readings from other sensors leave the direction alone; 12 is ignored and it stays 90.
		activity.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] {12f, 0, 0});
		assertEquals(90, activity.imageCompass.direction);

		// Pausing removes the sensor listener and resuming adds it back.
		controller.pause();
		assertTrue(sensors().getListeners().isEmpty());
		controller.resume();
		assertFalse(sensors().getListeners().isEmpty());
	}

	@Test
	public void batteryShowsLevel() {
		MainActivity activity = start();
		TextView info = activity.findViewById(R.id.bettaryinfo);
		// Idling delivers the broadcast; a level of 57 is shown as "57%".
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
		ShadowLooper.idleMainLooper();
		assertEquals("57%", info.getText().toString());

		// With no level extra the text falls back to "0%".
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		ShadowLooper.idleMainLooper();
		assertEquals("0%", info.getText().toString());
	}

	@Test
	public void strobeTogglesTheLitTorchUntilItIsTurnedOff() {
		MainActivity activity = start();
		// With the torch off, releasing the seek bar starts no strobe timer.
		activity.blinkSeekBar.setProgress(3);
		activity.onStopTrackingTouch(activity.blinkSeekBar);
		assertNull("torch off: no strobe", activity.blinkTimer);

		activity.btnFlash.performClick();
		activity.blinkSeekBar.setProgress(0);
		activity.onStopTrackingTouch(activity.blinkSeekBar);
		assertNull("progress 0: no strobe", activity.blinkTimer);

		// The rate comes from where the drag ends.
		activity.onStartTrackingTouch(activity.blinkSeekBar);
		activity.blinkSeekBar.setProgress(3);
		activity.onStopTrackingTouch(activity.blinkSeekBar);
		ShadowLooper.idleMainLooper();
		// At progress 3 the flash turns off on the first tick, is lit 700 ms later and turns off
		// again after another 700 ms.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		// Dragged to zero, blinking stops with the torch lit.
		activity.blinkSeekBar.setProgress(0);
		activity.onStopTrackingTouch(activity.blinkSeekBar);
		// Two more 700 ms periods pass and the torch stays lit, which shows the timer has stopped.
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

		activity.btnFlash.performClick();
		// A tick after the torch is off would use the released camera.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertNull(MainActivity.camera);
	}

	@Test
	public void backSendsTaskToBackWithoutFinishing() {
		MainActivity activity = start();
		// Back is consumed (true is returned) and moves the task to the back instead of finishing
		// the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tapOnLightPanelBringsBackTheMainPanel() {
		MainActivity activity = start();
		// The light panel is made visible by hand, since this test opens it without going through
		// the activity's own code.
		activity.wtbg.setVisibility(View.VISIBLE);
		activity.mainbg.setVisibility(View.GONE);
		activity.wtbg.performClick();
		assertEquals(View.GONE, activity.wtbg.getVisibility());
		assertEquals(View.VISIBLE, activity.mainbg.getVisibility());
	}
}
