/*
 * Combines a compass, a torch, a blinking strobe and a battery readout on one screen. Orientation
 * sensor readings pass through onSensorChanged into ImageCompass, which redraws rotated. The flash
 * button opens the shared static Camera and sets torch mode. Releasing the seek bar then starts a
 * CountDownTimer that toggles the flash mode on that same camera, so blinking only works once the
 * torch is on. A battery broadcast receiver updates the percentage text. onResume and onPause pair
 * up the sensor listener, and onDestroy frees the timer, the camera and the receiver.
 */
package com.syrelin.flashlightcompass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener, SensorListener {

	static final int sensor = SensorManager.SENSOR_ORIENTATION;
	SensorManager sensorManager;

	ImageCompass imageCompass;
	LinearLayout compassbg;
	TextView batteryInfo;
	
	CountDownTimer blinkTimer = null;
	AdView adView;
	AdRequest request;
	
	/** flash light*/
	private boolean hasFlash;
	/**
	 * Tracks the torch state between blink ticks; because it starts at true, the first tick
	 * switches the flash off.
	 */
	boolean lightOn = true;
	
	ImageView btnFlash;
    LinearLayout wtbg;
    LinearLayout mainbg;
    
	/**
	 * Being static, one opened camera is shared by every instance of this activity; null means the
	 * torch is off and the camera is free.
	 */
	public static Camera camera = null;
	Camera.Parameters parameter;
	
    SeekBar blinkSeekBar;
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// A back press that is not a repeat moves the task to the background instead of finishing,
		// so the activity and the torch keep running. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			moveTaskToBack(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered on resume and removed on pause, so orientation updates arrive only while the
		// activity is in the foreground.
		sensorManager.registerListener(this, sensor);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}
	  /**
	   * Probes the camera by opening it. A RuntimeException from Camera.open is taken as "in use";
	   * otherwise the camera is released at once, so this check never keeps it.
	   */
	  public boolean isCameraInUse() {
	        Camera c = null;
	        try {
	            c = Camera.open();
	        } catch (RuntimeException e) {
	            return true;
	        }
	        if (c != null)
	            c.release();
	        return false;
	    }
	@Override
	protected void onDestroy() {
		if(blinkTimer!=null)
		blinkTimer.cancel();
		if(camera!=null)
		camera.release();
		// A null camera lets the next instance's click open it again.
		camera = null;
		unregisterReceiver(batteryInfoReceiver);
		super.onDestroy();

	}
	
	/**
	 * Records whether the torch was switched on through the flash button; the seek bar acts only
	 * while this is true.
	 */
	boolean isOn;
	  private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver(){

          @Override
          public void onReceive(Context context, Intent intent) {
                  // Shows the broadcast's level extra as it arrives, or 0 when the extra is
                  // absent.
                  int level = intent.getIntExtra("level", 0);
                  batteryInfo.setText(String.valueOf(level)+"%");
          }
  };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		compassbg = findViewById(R.id.compassbg);
		imageCompass = new ImageCompass(this);
		
		batteryInfo = findViewById(R.id.bettaryinfo);
		
		// The compass view is created in code and added into the compassbg layout rather than
		// being declared in the layout file.
		compassbg.addView(imageCompass);
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		
		adView = findViewById(R.id.adView);
	    // Initiate a generic request.
	    request = new AdRequest();
	    // Load the banner with the request.
	    adView.loadAd(request);
		
	    this.registerReceiver(this.batteryInfoReceiver, 
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    
	blinkSeekBar = findViewById(R.id.seekBar1);
	blinkSeekBar.setOnSeekBarChangeListener(this);
	
	
	wtbg = findViewById(R.id.wtbg);
	// This listener reads mainbg, which is only assigned further down; that works because clicks
	// arrive after onCreate has finished.
	wtbg.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			wtbg.startAnimation(fadeOut);
	    	wtbg.setVisibility(View.GONE);	    	
	    	mainbg.setVisibility(View.VISIBLE);
	    	mainbg.startAnimation(fadeIn);
	    	
			
		}
	});
	
	mainbg = findViewById(R.id.mainbg);
	
	btnFlash = findViewById(R.id.imageView1);
		
	hasFlash = getApplicationContext().getPackageManager()
			.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

	// Without a flash, the dialog's OK button finishes the activity and the flash button never
	// gets a listener.
	if (!hasFlash){
	    
		AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Error");
        alert.setMessage("Sorry, your device doesn't support flash light!");
        alert.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                // closing the application
                finish();
                }
        });
        alert.show();
	}
	else
	{
				
		btnFlash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!hasFlash) {
					mainbg.startAnimation(fadeOut);
			    	mainbg.setVisibility(View.GONE);
			    	
			    	wtbg.setVisibility(View.VISIBLE);
			    	wtbg.startAnimation(fadeIn);
			    	
			    	WindowManager.LayoutParams layout = getWindow().getAttributes();
			        layout.screenBrightness =100F;
			        getWindow().setAttributes(layout);
			    	
					
					
				}
				else {
					
					// A null camera means the torch is off. This branch opens the camera, switches
					// to torch mode and starts the preview, and shows the "off" image as the next
					// action. If opening fails, the flag and the image are put back and nothing
					// else changes.
					if (camera == null) {
						isOn=true;
						btnFlash.setImageResource(R.drawable.off);
						try {
							camera = Camera.open();
						} catch (RuntimeException e) {
							// Another app holds the camera: the torch stays off.
							isOn=false;
							btnFlash.setImageResource(R.drawable.on);
							return;
						}
						parameter=camera.getParameters();
						parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(parameter);
						camera.startPreview();
						
					}

					else {
				// Any blinking is cancelled first, so no later tick touches the released camera.
				// The flash is then set off, the camera is released and the static reference is
				// cleared.
				isOn=false;
						if (blinkTimer != null)
						blinkTimer.cancel();
						btnFlash.setImageResource(R.drawable.on);
						parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameter);
						
						camera.release();
						camera = null;
					}
									
				}
				
			}
		});
		
	}

	}

	/**
	 * Restarts blinking with a period of interval milliseconds. A running timer is cancelled first
	 * so that two timers never toggle the flash together. The total of 30000000 ms (500 minutes)
	 * keeps the ticks coming; onFinish does nothing, so blinking stops after that time. Each tick
	 * reads fresh parameters from camera, which must be open.
	 */
	public void blinkLight(int interval) {

		if (blinkTimer != null) {
			blinkTimer.cancel();
			blinkTimer = null;
		}
		lightOn = true;
		blinkTimer = new CountDownTimer(30000000, interval) {

			@Override
			public void onTick(long millisUntilFinished) {
				// toggle the torch on each tick
				if(lightOn){
					parameter=camera.getParameters();
					parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameter);
					
				}else {
					parameter=camera.getParameters();
					parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameter);
					
				}
				lightOn = !lightOn;
			}

			@Override
			public void onFinish() {
			}

		}.start();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		// values[0] is the azimuth in degrees, and the cast truncates it, e.g. 123.7 becomes 123.
		if (sensor == SensorManager.SENSOR_ORIENTATION) {
			
			int orientation = (int)values[0];					
			imageCompass.setDirection(orientation);		
		}	
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	
		
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		// Acts only when the slider is released, not on every move. A slider value v gives a
		// period of (10 - v) * 100 ms; for example, 3 gives 700 ms on and 700 ms off. Only
		// positive values start blinking.
		if (isOn) {
int value = 	 blinkSeekBar.getProgress();
		
		if (value>0)
		{
			int interval =(10-value)*100;
			blinkLight(interval);	
		}
		else if (blinkTimer != null)
		{
			// Zero stops blinking and leaves the torch lit.
			blinkTimer.cancel();
			// Cancelling can leave the flash off mid-cycle, so torch mode is set again. parameter
			// holds the values last set by a tick or by the button.
			parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameter);
		}
		
			
			
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		
	}
}
