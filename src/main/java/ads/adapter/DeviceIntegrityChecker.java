/*
 * Gathers device signals and records a numeric code for each check that fails. The signals are
 * core count, total memory, the timing spread of a fixed arithmetic loop, matches on build
 * product, model and fingerprint, sensor count, and an integer extra from a sticky broadcast. a()
 * builds the list of codes and a JSON summary of the raw measurements, then returns both in an
 * AdSettings. The first argument of that AdSettings is true only when no code was added. The
 * static isEmulator() feeds both the code list and the JSON summary.
 */
package ads.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.ufee9;

import java.util.ArrayList;

import org.json.JSONObject;

public final class DeviceIntegrityChecker implements ufee9 {

    public final Context context;

    /**
     * Substrings matched case-insensitively against Build.PRODUCT in isEmulator(); computed once
     * at class initialization.
     */
    public static final String[] blockedProductNames = new String[]{
        StringFog.decrypt("", ""),
        StringFog.decrypt("", ""),
        StringFog.decrypt("", "")
    };

    /**
     * Substrings matched case-insensitively against Build.MODEL; a hit in either list makes
     * isEmulator() return true.
     */
    public static final String[] blockedModelNames = new String[]{
        StringFog.decrypt("", ""),
        StringFog.decrypt("", "")
    };

    public DeviceIntegrityChecker(Context context) {
        this.context = context;
    }

    /**
     * Matches the build product and model against the blocked name lists.
     */
    public static boolean isEmulator() {
        // Returns true on the first list entry found in the lowercased product or model. Both
        // sides are lowercased, so the case of list entries does not matter.
        String product = android.os.Build.PRODUCT.toLowerCase();
        String model = android.os.Build.MODEL;
        for (final String name : blockedProductNames) {
            if (product.contains(name.toLowerCase())) {
                return true;
            }
        }
        for (final String name : blockedModelNames) {
            if (model.toLowerCase().contains(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AdSettings a() {
        final ArrayList<Integer> issues = new ArrayList<>();

        final int cpuCores = Runtime.getRuntime().availableProcessors();
        // Fewer than three reported processors adds code 50; for example, a dual-core device fails
        // and a quad-core device passes.
        if (cpuCores < 3) {
            issues.add(50);
        }

        long totalMemoryMb;
        final ActivityManager mgr;
        try {
            // A null service or any exception leaves memory at 0 MB, which then fails the 1024 MB
            // check below.
            if (null != (mgr = (ActivityManager) context.getSystemService(StringFog.decrypt("", "")))) {
                final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                mgr.getMemoryInfo(memoryInfo);
                // Converts bytes to mebibytes by integer division; for example, 3,221,225,472
                // bytes gives 3072.
                totalMemoryMb = memoryInfo.totalMem / (1024 * 1024);
            } else {
                totalMemoryMb = 0;
            }
        } catch (Exception e) {
            totalMemoryMb = 0;
        }
        // Anything below 1024 MB, including the 0 fallback, adds code 51.
        if (totalMemoryMb < 1024) {
            issues.add(51);
        }

        // Times a fixed workload five times; yields {average, variance}, or {0, -1} on failure.
        long[] cpuStats = new long[]{0, -1};
        try {
            final long[] cpuTimes = new long[5];
            for (int i = 0; i < 5; i++) {
                final long startTime = System.nanoTime();
                long sum = 0;
                // The loop result accumulates in sum and is tested below, so the timed work has a
                // result that is used.
                for (int pw = 0; pw < 10000; pw++) {
                    sum += (long) pw * pw;
                }
                final long elapsed = System.nanoTime() - startTime;
                cpuTimes[i] = elapsed;
                if (sum == Long.MIN_VALUE) {
                    throw new RuntimeException(StringFog.decrypt("", ""));
                }
            }
            double avg = 0;
            for (long t : cpuTimes) {
                avg += t;
            }
            avg /= cpuTimes.length;
            // An average of zero yields {0, 0}, which skips the variance check below.
            if (avg == 0) {
                cpuStats = new long[]{0, 0};
            } else {
                double sumSq = 0;
                for (long t : cpuTimes) {
                    // Population variance, divided by 5 rather than 4, in squared nanoseconds.
                    sumSq += (t - avg) * (t - avg);
                }
                final double variance = sumSq / cpuTimes.length;
                cpuStats = new long[]{(long) avg, (long) variance};
            }
        } catch (Exception e) { }

        final long cpuAverageTime = cpuStats[0];
        final long cpuTimeVariance = cpuStats[1];
        // Uses the coefficient of variation, standard deviation over mean. For example, an average
        // of 100,000 ns with variance 4,000,000,000 gives sqrt 63,245 and a ratio of 0.63, which
        // is above 0.5 and adds code 52. The {0, -1} failure default skips the check.
        if (cpuTimeVariance > 0 && cpuAverageTime > 0) {
            final double coeffVar = Math.sqrt((double) cpuTimeVariance) / (double) cpuAverageTime;
            if (coeffVar > 0.5) {
                issues.add(52);
            }
        }

        if (isEmulator()) {
            issues.add(53);
        }

        // The lowercased fingerprint is tested for two substrings; either one adds code 54.
        final String fingerprint = Build.FINGERPRINT.toLowerCase();
        if (fingerprint.contains(StringFog.decrypt("", ""))
                || fingerprint.contains(StringFog.decrypt("", ""))) {
            issues.add(54);
        }

        int sensorCount;
        try {
            final SensorManager sensorManager = (SensorManager) context.getSystemService(StringFog.decrypt("", ""));
            // Counts sensors of every type. A null manager or an exception gives 0, which fails
            // the five-sensor minimum and adds code 55.
            sensorCount = (null != sensorManager) ? sensorManager.getSensorList(Sensor.TYPE_ALL).size() : 0;
        } catch (Exception e) {
            sensorCount = 0;
        }
        if (sensorCount < 5) {
            issues.add(55);
        }

        int batteryTemperature;
        try {
            final IntentFilter filter = new IntentFilter(StringFog.decrypt("", ""));
            // With a null receiver, registerReceiver registers nothing and only returns the
            // current sticky intent matching the filter. A missing intent or extra gives -1.
            final Intent batteryStatus = context.registerReceiver(null, filter);
            batteryTemperature = (null != batteryStatus) ? batteryStatus.getIntExtra(StringFog.decrypt("", ""), -1) : -1;
        } catch (Exception e) {
            batteryTemperature = -1;
        }
        // Only an exact value of 250 adds code 56; -1 and every other reading pass.
        if (batteryTemperature == 250) {
            issues.add(56);
        }

        final JSONObject detailsJson = new JSONObject();
        try {
            // Recomputes the emulator and fingerprint tests into a scratch object, which
            // optBoolean reads back below. A failed put leaves the default false.
            detailsJson.put(StringFog.decrypt("", ""), isEmulator()
                    || android.os.Build.FINGERPRINT.toLowerCase().contains(StringFog.decrypt("", ""))
                    || android.os.Build.FINGERPRINT.toLowerCase().contains(StringFog.decrypt("", "")));
        } catch (Exception e) { }

        String resultsJson;
        try {
            // Summarizes the raw measurements; cpuTimeVariance is -1 when timing failed. Any JSON
            // error replaces the whole summary with a fixed string.
            resultsJson = new JSONObject()
                    .put(StringFog.decrypt("", ""), cpuCores)
                    .put(StringFog.decrypt("", ""), totalMemoryMb)
                    .put(StringFog.decrypt("", ""), cpuTimeVariance)
                    .put(StringFog.decrypt("", ""), sensorCount)
                    .put(StringFog.decrypt("", ""), batteryTemperature)
                    .put(StringFog.decrypt("", ""),
                            detailsJson.optBoolean(StringFog.decrypt("", ""), false))
                    .toString();
        } catch (Exception e) {
            resultsJson = StringFog.decrypt("", "");
        }
        // The first argument is true only when the issue list is empty; the fourth argument is
        // passed as null.
        return new AdSettings(issues.isEmpty(), issues, resultsJson, null);
    }

    @Override
    public String getName() {
        return StringFog.decrypt("", "");
    }
}
