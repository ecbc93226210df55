/*
 * Frame layout that listens to the accelerometer while it is visible and calls an OnShakeListener
 * when enough strong readings arrive close together. Each sample, taken at most once per 16 ms, is
 * reduced to one number: a g-force estimate by default, or the distance from the latest
 * gravity-sensor reading when RemoteConfig reports shake mode 1. Readings at or above
 * shakeThreshold are counted, and two counted readings no more than 1.5 s apart fire the listener,
 * at most once per 8 s. Visibility changes register and unregister the sensors, and the registered
 * flag prevents double registration.
 */
package com.obtara.sdk.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obtara.sdk.config.RemoteConfig;
import com.obtara.sdk.constant.ViewTags;
import com.obtara.sdk.permission.info.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class ShakeDetectorLayout extends FrameLayout {
    /**
     * Minimum time between listener calls.
     */
    private long cooldownMs;
    /**
     * Latest gravity-sensor vector; it is written only when the gravity sensor is registered in
     * shake mode 1 and stays all zero otherwise.
     */
    private float[] gravity;
    protected OnShakeListener listener;
    private long lastSampleTime;
    private long lastShakeTime;
    private long lastTriggerTime;
    private int requiredShakeCount;
    /**
     * Longest allowed gap between counted readings before the count starts over.
     */
    private long resetIntervalMs;
    protected AtomicBoolean registered;
    private SensorEventListener sensorListener;
    protected SensorManager sensorManager;
    private int shakeCount;
    /**
     * Compared with m/s² distances in mode 1 and with g units otherwise. The value is chosen once
     * here from the mode at construction, while the formula is chosen again for each sample.
     */
    protected double shakeThreshold;

    public interface OnShakeListener {
        void onShake(float[] values);
    }

    public ShakeDetectorLayout(Context context) {
        this(context, null);
    }

    public ShakeDetectorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeDetectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.registered = new AtomicBoolean(false);
        this.resetIntervalMs = 1500;
        this.shakeThreshold = isAdvancedMode() ? 30.0d : 1.5d;
        this.requiredShakeCount = 2;
        this.lastShakeTime = 0;
        this.lastSampleTime = 0;
        this.shakeCount = 0;
        this.cooldownMs = 8000;
        this.lastTriggerTime = 0;
        this.listener = null;
        this.gravity = new float[3];
        this.sensorListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent event) {
                // Sensor type 1 is the accelerometer, type 9 the gravity sensor.
                if (event.sensor.getType() == 1) {
                    try {
                        long now = System.currentTimeMillis();
                        if (now - ShakeDetectorLayout.this.lastSampleTime >= 16) {
                            ShakeDetectorLayout.this.lastSampleTime = now;
                            // A gap longer than 1.5 s since the last strong reading discards
                            // earlier readings, so two strong readings 2 s apart never fire.
                            if (now - ShakeDetectorLayout.this.lastShakeTime > ShakeDetectorLayout.this.resetIntervalMs) {
                                ShakeDetectorLayout.this.shakeCount = 0;
                            }
                            float[] values = event.values;
                            double shake;
                            if (ShakeDetectorLayout.this.isAdvancedMode()) {
                                shake = ShakeDetectorLayout.this.computeShakeMagnitude(values);
                            } else {
                                shake = ShakeDetectorLayout.this.computeGForce(values);
                            }
                            if (shake >= ShakeDetectorLayout.this.shakeThreshold) {
                                ShakeDetectorLayout.this.lastShakeTime = now;
                                ShakeDetectorLayout.this.shakeCount = ShakeDetectorLayout.this.shakeCount + 1;
                                Logger.log("shake result = " + shake + ", shakeCount " + ShakeDetectorLayout.this.shakeCount + ", shakeThreshold2 " + ShakeDetectorLayout.this.shakeThreshold);
                                // The count and time reset even when the cooldown blocks the call,
                                // so readings made during the cooldown are used up.
                                if (ShakeDetectorLayout.this.shakeCount >= ShakeDetectorLayout.this.requiredShakeCount) {
                                    ShakeDetectorLayout.this.shakeCount = 0;
                                    ShakeDetectorLayout.this.lastShakeTime = 0;
                                    // For example, after a trigger at t=0, another qualifying pair
                                    // at t=5 s is ignored and one at t=8 s fires.
                                    if (now - ShakeDetectorLayout.this.lastTriggerTime >= ShakeDetectorLayout.this.cooldownMs) {
                                        Logger.log("触发摇一摇 " + ShakeDetectorLayout.this.listener);
                                        ShakeDetectorLayout.this.lastTriggerTime = now;
                                        if (ShakeDetectorLayout.this.listener != null) {
                                            ShakeDetectorLayout.this.listener.onShake(values);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("shake err " + e.getMessage());
                    }
                } else if (event.sensor.getType() == 9) {
                    float[] values2 = event.values;
                    float x = values2[0];
                    float y = values2[1];
                    float z = values2[2];
                    ShakeDetectorLayout.this.gravity[0] = x;
                    ShakeDetectorLayout.this.gravity[1] = y;
                    ShakeDetectorLayout.this.gravity[2] = z;
                }
            }
        };
        initSensor();
    }

    private double computeGForce(float[] values) {
        // Z is halved to damp gravity at rest: lying flat with z=9.8 gives 4.9/9.8 = 0.5 g, while
        // x=14.7 with that z gives sqrt(216.09+24.01)/9.8 ≈ 1.58 g, above the 1.5 default.
        return Math.sqrt(Math.pow((double) values[0], 2.0d) + Math.pow((double) values[1], 2.0d) + Math.pow((double) (values[2] * 0.5f), 2.0d)) / 9.8d;
    }

    private void initSensor() {
        this.sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        setTag(ViewTags.SHAKE_VIEW_TAG);
    }

    private double computeShakeMagnitude(float[] values) {
        float[] tmp = (float[]) values.clone();
        float ax = tmp[0];
        float ay = tmp[1];
        float az = tmp[2];
        float gx = this.gravity[0];
        float gy = this.gravity[1];
        float gz = this.gravity[2];
        // Euclidean distance between acceleration and gravity; for example, gravity (0,0,9.8) and
        // acceleration (30,0,9.8) give 30, exactly the mode-1 threshold.
        double magnitudeDelta = Math.sqrt(Math.pow((double) (ax - gx), 2.0d) + Math.pow((double) (ay - gy), 2.0d) + Math.pow((double) (az - gz), 2.0d));
        // Without a gravity reading (or acceleration), remove standard gravity from the magnitude.
        if ((gx == 0.0f && gy == 0.0f && gz == 0.0f) || (ax == 0.0f && ay == 0.0f && az == 0.0f)) {
            magnitudeDelta -= 9.800000190734863d;
        }
        // Distances above 50 count as no shake.
        if (magnitudeDelta > 50.0d) {
            return 0.0d;
        }
        return magnitudeDelta;
    }

    private boolean isAdvancedMode() {
        return RemoteConfig.getInstance().getShakeMode() == 1;
    }

    public void setShakeThreshold(double threshold) {
        Logger.log("setShakeThreshold " + threshold);
        if (threshold > 0.0d) {
            // Divides rather than sets: 2.0 turns the default 1.5 into 0.75, and each further call
            // divides again. Zero or negative values leave it unchanged.
            this.shakeThreshold /= threshold;
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void resume() {
    }

    protected void startListening() {
        try {
            if (this.sensorManager != null && this.sensorListener != null && this.registered.compareAndSet(false, true)) {
                // Registers sensor type 1 at delay 1 (SENSOR_DELAY_GAME). The gravity sensor is
                // added only if mode 1 holds at registration; otherwise gravity stays zero and
                // computeShakeMagnitude subtracts standard gravity.
                this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(1), 1);
                if (isAdvancedMode()) {
                    this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(9), 1);
                }
            }
        } catch (Exception e) {
        }
    }

    public void pause() {
    }

    protected void stopListening() {
        if (this.sensorManager != null && this.sensorListener != null && this.registered.compareAndSet(true, false)) {
            // Unregisters the listener from every sensor and clears the flag, so becoming visible
            // again can register it anew.
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("onDetachedFromWindow ");
        stopListening();
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.log("onVisibilityChanged " + visibility);
        // 0 is View.VISIBLE; listening starts and stops with visibility.
        if (visibility != 0) {
            stopListening();
        } else if (visibility == 0) {
            startListening();
        }
    }
}
