/*
 * The owning screen calls init once, enable when tilts should count, and then onResume and onPause
 * with its own lifecycle; onResume registers the listener and onPause removes it. onSensorChanged
 * turns each reading into an angle from the screen's up, arms on upright and fires once on tilted,
 * then hops to the main thread to post.
 */
package com.galterel.heating.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.galterel.heating.App;
import com.galterel.heating.events.OrientationChangeEvent;

/**
 * Watches the accelerometer while its screen is resumed and posts an
 * {@link OrientationChangeEvent} on {@link App#eventBus} when the device is tilted sideways by
 * about a quarter turn from the way the screen is shown. The screen's orientation is locked, so a
 * portrait screen reacts to turning the device to landscape, and a landscape screen to turning it
 * back. One event per tilt: the device has to come back upright before the next one; after a
 * resume it has to be seen upright first. A device lying flat gives no events.
 */
public class TiltDetector implements SensorEventListener {

    /** Tilted: gravity in the screen plane is more than 60 degrees away from the screen's up. */
    private static final double TILTED_DEGREES = 60;
    /** Upright: less than 30 degrees away. */
    private static final double UPRIGHT_DEGREES = 30;
    /** Gravity in the screen plane below this (m/s2) means the device lies too flat to tell. */
    private static final double MIN_IN_PLANE_GRAVITY = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    /**
     * Set by init; onResume and onPause need it, so init must come first.
     */
    private SensorManager sensorManager;
    private boolean enabled;
    /**
     * True only when registerListener succeeded, so onPause unregisters only what was registered.
     */
    private boolean listening;
    /** Set once the device was seen upright; cleared when a tilt is reported. */
    private boolean armed;

    public void init(final Activity activity) {
        this.activity = activity;
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Lets the detector report tilts once its screen is resumed.
     */
    public void enable() {
        enabled = true;
    }

    public void onResume() {
        armed = false;
        final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Devices without an accelerometer simply never report a tilt.
        if (enabled && accelerometer != null) {
            // enable must come before onResume; enabling while the screen is resumed takes effect
            // at the next resume.
            listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void onPause() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Gravity along the screen's right and up axes, from the device's axes and the screen
        // rotation.
        final float x = event.values[0];
        final float y = event.values[1];
        final float screenRight;
        final float screenUp;
        // Rotation is read on every reading, since the screen's rotation decides which device axis
        // points up.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                screenRight = -y;
                screenUp = x;
                break;
            case Surface.ROTATION_180:
                screenRight = -x;
                screenUp = -y;
                break;
            case Surface.ROTATION_270:
                screenRight = y;
                screenUp = -x;
                break;
            default:
                screenRight = x;
                screenUp = y;
                break;
        }
        // Gravity is about 9.81, so 5 in the plane needs the screen tilted roughly 31 degrees or
        // more out of flat.
        if (Math.hypot(screenRight, screenUp) < MIN_IN_PLANE_GRAVITY) {
            return;
        }
        // abs folds left and right tilts together, giving 0 to 180. Example: held upright, 0 and
        // 9.8 give 0 degrees; turned sideways, 9.8 and 0 give 90, a tilt.
        final double degreesFromUp = Math.toDegrees(Math.atan2(Math.abs(screenRight), screenUp));
        if (degreesFromUp < UPRIGHT_DEGREES) {
            armed = true;
        } else if (armed && degreesFromUp > TILTED_DEGREES && degreesFromUp < 180 - UPRIGHT_DEGREES) {
            // Disarmed before posting, so further readings at the same tilt add no events.
            armed = false;
            // Subscribers start activities or go back, so the event is posted on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    App.eventBus.post(new OrientationChangeEvent());
                }
            });
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
