/*
 * Passes the device heading from the orientation sensor to one OnOrientationListener. The caller
 * sets the listener, calls start to register, and later calls stop. When the device has no such
 * sensor, start registers nothing and stop does nothing.
 */
package fensaro.panzhou.xg.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听：把手机朝向(绕 z 轴的角度)交给 OnOrientationListener
 */
public class MyOrientationListener implements SensorEventListener {

	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Set by the caller; null means readings are dropped.
	 */
	private OnOrientationListener mOnOrientationListener;

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}

	public MyOrientationListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		mOnOrientationListener = listener;
	}

	@SuppressWarnings("deprecation")
	public void start() {
		if (mSensorManager != null) {
			// Uses the orientation sensor type, which Android has deprecated.
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		// 没有方向传感器时不注册
		if (mSensor != null) {
			// SENSOR_DELAY_UI asks for a rate suited to updating the screen.
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		// Unregisters only when start found a sensor; otherwise nothing was registered.
		if (mSensor != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mOnOrientationListener != null) {
			// For this sensor type, values[0] is the azimuth in degrees, from 0 up to but not
			// including 360.
			mOnOrientationListener.onOrientationChanged(event.values[0]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
