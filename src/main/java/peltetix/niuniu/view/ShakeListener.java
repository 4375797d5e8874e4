package peltetix.niuniu.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度计读数变化超过阈值时回调onShake
 */
public class ShakeListener implements SensorEventListener {

	private static final float SPEED_THRESHOLD = 3000;
	private static final int UPDATE_INTERVAL = 70;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private long lastUpdateTime;
	private float lastX, lastY, lastZ;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		lastUpdateTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float dx = x - lastX;
		float dy = y - lastY;
		float dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
