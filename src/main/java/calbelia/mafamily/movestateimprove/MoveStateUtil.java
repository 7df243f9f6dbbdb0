/*
 * Decides on a background thread whether the device is moving by sampling the accelerometer for
 * two seconds. Readings are gathered three at a time into shared static buffers, each full triple
 * is scored by setMeasure, and triples whose spread exceeds Bound are counted in sum. After the
 * window the listener is removed and the callback gets true when at least three triples were
 * counted, and false otherwise or when no sensor service or accelerometer exists. The manager,
 * sensor and listener are created lazily once and reused by later calls.
 */
package calbelia.mafamily.movestateimprove;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class MoveStateUtil {
	/**
	 * Ring of three samples per axis; i is the slot the next reading fills.
	 */
	static int[] x = new int[3];
	static int[] y = new int[3];
	static int[] z = new int[3];
	private static int ave;
	static int i = 0;
	static int sumOfSquares;
	/**
	 * Threshold on sumOfSquares, in the same units as the readings scaled by 100.
	 */
	static int Bound = 500;
	static int sum = 0;
	static SensorManager sensorManager = null;
	static Sensor sensor = null;
	static SensorEventListener sensorListener = null;

	public static void isMoving(final Context context,
			final IMoveStateListener iMoveStateListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One measurement at a time: the counter, buffer and listener are shared by every call.
				synchronized (MoveStateUtil.class) {
					if (sensorManager == null) {
						sensorManager = (SensorManager) context
								.getSystemService(Context.SENSOR_SERVICE);
						if (sensorManager == null) {
							iMoveStateListener.OnActive(false);
							return;
						}
					}
					if (sensor == null) {
						sensor = sensorManager
								.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
						if (sensor == null) {
							iMoveStateListener.OnActive(false);
							return;
						}
					}
					if (sensorListener == null) {
						sensorListener = new SensorEventListener() {
							@Override
							public void onSensorChanged(SensorEvent event) {
								// Scaling by 100 keeps two decimals in int math, e.g. 9.81 becomes
								// 981.
								x[i] = Math.abs(Math.round(event.values[0] * 100));
								y[i] = Math.abs(Math.round(event.values[1] * 100));
								z[i] = Math.abs(Math.round(event.values[2] * 100));
								// A triple is scored only when its third slot fills, so each score
								// uses three fresh readings.
								if (i == 2) {
									i = 0;
									setMeasure();
									if (sumOfSquares > Bound) {
										sum++;
									}
								} else {
									i++;
								}
							}

							@Override
							public void onAccuracyChanged(Sensor sensor,
									int accuracy) {
							}
						};
					}
					sensorManager.registerListener(sensorListener, sensor,
							SensorManager.SENSOR_DELAY_UI);
					// The counter is cleared after registering, so only events in the sleep window
					// count toward the result.
					sum = 0;
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sensorManager.unregisterListener(sensorListener);
					// Needs at least three high-spread triples within the roughly two-second
					// window.
					if (sum >= 3) {
						iMoveStateListener.OnActive(true);
					} else {
						iMoveStateListener.OnActive(false);
					}
				}
			}
		}).start();
	}

	/**
	 * 计算三个方向上加速方差
	 */
	protected static void setMeasure() {
		// ave is the integer mean of the three per-sample sums x+y+z, and sumOfSquares is the
		// undivided sum of squared deviations. Example: sums 1000, 1030, 970 give ave 1000 and
		// 0+900+900 = 1800, above 500; sums 1000, 1010, 990 give 200, which is not counted.
		ave = 0;
		sumOfSquares = 0;
		for (int t = 0; t < 3; t++) {
			ave += (x[t] + y[t] + z[t]);
		}
		ave = ave / 3;
		for (int s = 0; s < 3; s++) {
			sumOfSquares += ((x[s] + y[s] + z[s] - ave) * (x[s] + y[s] + z[s] - ave));
		}
	}
}
