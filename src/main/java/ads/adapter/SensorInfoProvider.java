/*
 * Samples device sensors for about half a second and returns an AdSettings whose pass flag is true
 * only when no issue code was collected. One SensorListener is registered on up to four default
 * sensors, running on a private HandlerThread, and the calling thread waits on a latch; afterwards
 * the listener is unregistered and the thread stopped. From the two sample lists it computes
 * variances, the share of near-zero readings and a pressure reading, and it reads a system setting
 * scaled to the range 0 to 1. Numbered codes record missing sensors, missing or flat data and a
 * zero setting, and the measurements go into the result as a JSON string.
 */
package ads.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.ufee9;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class SensorInfoProvider
implements ufee9 {
    public final Context context;

    public SensorInfoProvider(Context context) {
        this.context = context;
    }

    /** Mean of the per-axis variances over the three axes of the samples. */
    public static double variance(CopyOnWriteArrayList<float[]> copyOnWriteArrayList) {
        // Fewer than two samples give 0.0. Otherwise each of the three axes contributes its
        // population variance (divided by n), and the sum is divided by 3. Every sample needs at
        // least three values. For example, {0,0,0} and {2,2,2} give a mean of 1 per axis, a
        // variance of 1 per axis, and a result of 1.0.
        if (copyOnWriteArrayList.size() < 2) {
            return 0.0;
        }
        int n = 0;
        double d2 = 0.0;
        while (n <= 2) {
            double d4 = 0.0;
            for (float[] values : copyOnWriteArrayList) {
                d4 += (double)values[n];
            }
            d4 /= (double)copyOnWriteArrayList.size();
            double d5 = 0.0;
            for (float[] values : copyOnWriteArrayList) {
                double d3 = (double)values[n] - d4;
                d5 += d3 * d3;
            }
            d2 += d5 / (double)copyOnWriteArrayList.size();
            ++n;
        }
        return d2 / 3.0;
    }

    @Override
    public final AdSettings a() {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        SensorManager sensorManager = (SensorManager)this.context.getSystemService(StringFog.decrypt("", ""));
        // Without a SensorManager the check stops at once: it adds code 60 and returns a failing
        // result with no details and a fixed string as the last argument.
        if (sensorManager == null) {
            arrayList.add(60);
            return new AdSettings(false, arrayList, null, StringFog.decrypt("", ""));
        }
        // Android types 1, 4, 6 and 2 are the accelerometer, gyroscope, pressure sensor and
        // magnetic field sensor. Only a missing gyroscope (61) or pressure sensor (62) adds a code
        // here.
        Sensor sensor = sensorManager.getDefaultSensor(1);
        Sensor sensor2 = sensorManager.getDefaultSensor(4);
        Sensor sensor3 = sensorManager.getDefaultSensor(6);
        Sensor sensor4 = sensorManager.getDefaultSensor(2);
        if (sensor2 == null) {
            arrayList.add(61);
        }
        if (sensor3 == null) {
            arrayList.add(62);
        }
        CopyOnWriteArrayList<float[]> samples = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<float[]> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        // These single-element arrays are handed to the listener. pressureValue stays NaN unless
        // it is set, and that is checked before a pressure is reported.
        final float[] firstTakenB = new float[]{Float.NaN};
        float[] pressureValue = new float[]{Float.NaN};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Sensor callbacks run on this thread's looper, not on the calling thread, which blocks on
        // the latch.
        final HandlerThread handlerThread = new HandlerThread(StringFog.decrypt("", ""));
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());
        final SensorListener listener = new SensorListener(samples, copyOnWriteArrayList, firstTakenB, pressureValue);
        try {
            try {
                if (sensor != null) {
                    // Rate 0 is SENSOR_DELAY_FASTEST.
                    sensorManager.registerListener(listener, sensor, 0, handler);
                }
                if (sensor2 != null) {
                    sensorManager.registerListener(listener, sensor2, 0, handler);
                }
                if (sensor3 != null) {
                    sensorManager.registerListener(listener, sensor3, 0, handler);
                }
                if (sensor4 != null) {
                    sensorManager.registerListener(listener, sensor4, 0, handler);
                }
                // The task posted 500 ms out runs on the sensor thread, and the await returns when
                // the latch opens or after at most 600 ms. An interrupt ends the wait early and
                // restores the thread's interrupt flag.
                handler.postDelayed(new LatchTask(countDownLatch), 500L);
                countDownLatch.await(600L, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        catch (Throwable throwable) {
            // On any other failure, the listener and thread are released before the error is
            // rethrown.
            sensorManager.unregisterListener(listener);
            handlerThread.quitSafely();
            throw throwable;
        }
        // The normal path, including after an interrupt, gets the same cleanup before the analysis
        // below.
        sensorManager.unregisterListener(listener);
        handlerThread.quitSafely();
        double d = SensorInfoProvider.variance(samples);
        float f;
        // Counts the samples whose absolute x, y and z values sum to under 0.05. For example, 95
        // of 100 such samples give 0.95, which is above 0.9 and adds code 63.
        if (samples.isEmpty()) {
            f = 0.0f;
        } else {
            int n = 0;
            for (float[] sample : samples) {
                if (Math.abs(sample[0]) + Math.abs(sample[1]) + Math.abs(sample[2]) < 0.05f) {
                    ++n;
                }
            }
            f = (float)n / (float)samples.size();
        }
        // Here code 60 means the type-1 sensor was present but the first list stayed empty.
        if (samples.isEmpty() && sensor != null) {
            arrayList.add(60);
        }
        if (f > 0.9f) {
            arrayList.add(63);
        }
        double d2 = SensorInfoProvider.variance(copyOnWriteArrayList);
        Float settingValue;
        try {
            // The setting defaults to -1 when absent. A value n of 0 or more is divided by 255, so
            // 0 gives 0.0 and 255 gives 1.0, and any read failure leaves it null.
            int n = Settings.System.getInt(this.context.getContentResolver(), StringFog.decrypt("", ""), -1);
            if (n >= 0) {
                settingValue = Float.valueOf((float)n / 255.0f);
            } else {
                settingValue = null;
            }
        }
        catch (Exception exception) {
            settingValue = null;
        }
        // Only a stored 0 adds code 64; a missing setting adds nothing.
        if (settingValue != null && settingValue.floatValue() == 0.0f) {
            arrayList.add(64);
        }
        boolean hasPressureSensor = sensor3 != null;
        Float pressure = null;
        if (!Float.isNaN(pressureValue[0])) {
            pressure = Float.valueOf(pressureValue[0]);
        }
        String details;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringFog.decrypt("", ""), d);
            jsonObject.put(StringFog.decrypt("", ""), d2);
            jsonObject.put(StringFog.decrypt("", ""), (double)f);
            if (settingValue != null) {
                jsonObject.put(StringFog.decrypt("", ""), (double)settingValue.floatValue());
            }
            jsonObject.put(StringFog.decrypt("", ""), hasPressureSensor);
            if (pressure != null) {
                jsonObject.put(StringFog.decrypt("", ""), (double)pressure.floatValue());
            }
            details = jsonObject.toString();
        }
        catch (Exception exception) {
            details = StringFog.decrypt("", "");
        }
        // The pass flag is true only when no code was added, and the last argument is null on this
        // path.
        return new AdSettings(arrayList.isEmpty(), arrayList, details, null);
    }

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }
}
