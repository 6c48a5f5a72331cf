/*
 * Reads the host app's own package metadata through PackageManager. It either returns the version
 * name, or writes package name, installer, version code, version name and label into a JSON
 * object. Each lookup sits in its own try block, so a failure logs an error and skips only that
 * field while later fields are still attempted. Keys and log texts are decrypted constants held in
 * static fields.
 */
package ads.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppInfoUtil {
    public static final String KEY_APP_NAME = StringFog.decrypt("", "");

    public static final String KEY_INSTALLER = StringFog.decrypt("", "");

    public static final String KEY_PACKAGE_NAME = StringFog.decrypt("", "");

    public static final String KEY_RESERVED_G = StringFog.decrypt("", "");

    public static final String KEY_RESERVED_H = StringFog.decrypt("", "");

    public static final String KEY_RESERVED_I = StringFog.decrypt("", "");

    public static final String KEY_VERSION_CODE = StringFog.decrypt("", "");

    public static final String KEY_VERSION_NAME = StringFog.decrypt("", "");

    public static final String TAG = StringFog.decrypt("", "");

    /**
     * Looks up the app's own package with flags 0. When the package can't be found, it logs the
     * package name with the exception message and returns null, so callers must handle a null
     * version name.
     */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AdQualityLogger.logError(TAG,
                    StringBuilderUtil.append("", "", new StringBuilder(), packageName)
                            .append(StringFog.decrypt("", ""))
                            .append(e.getLocalizedMessage()).toString());
            return null;
        }
    }

    /**
     * Modifies jsonObject in place and returns nothing. It fills the object in a fixed order:
     * package name, installer, version fields, then the app label. A field whose lookup throws is
     * left out, and the error is logged under TAG.
     */
    public static void putAppInfo(Context context, JSONObject jsonObject){
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            jsonObject.put(KEY_PACKAGE_NAME, packageName);
        } catch (JSONException e) {
            AdQualityLogger.logException(TAG,TAG, StringFog.decrypt("",""),e,null,false);
        }

        try {
            // Only the JSONException from the put is caught in this block; the installer lookup is
            // inside the same try.
            String installer = packageManager.getInstallerPackageName(packageName);
            jsonObject.put(KEY_INSTALLER, installer);
        } catch (JSONException e) {
            AdQualityLogger.logError(TAG,StringFog.decrypt("","")+e.getLocalizedMessage());
        }

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // The version code is stored as a decimal string, so a code of 42 becomes "42" rather
            // than a JSON number.
            jsonObject.put(KEY_VERSION_CODE,Integer.toString(packageInfo.versionCode));
            jsonObject.put(KEY_VERSION_NAME,packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If getPackageInfo fails, neither version field is written, because both come from
            // the same PackageInfo.
            AdQualityLogger.logError(TAG,
                    StringBuilderUtil.append("", "", new StringBuilder(), packageName)
                            .append(StringFog.decrypt("", ""))
                            .append(e.getLocalizedMessage()).toString());
        } catch (JSONException e) {
            AdQualityLogger.logError(TAG,StringFog.decrypt("","")+e.getLocalizedMessage());
        }

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,0);
            // The label is resolved from ApplicationInfo and stored through toString(), so the
            // JSON holds a plain string rather than the returned object.
            Object applicationLabel = packageManager.getApplicationLabel(applicationInfo);
            jsonObject.put(KEY_APP_NAME,applicationLabel.toString());
        } catch (PackageManager.NameNotFoundException e) {
            AdQualityLogger.logError(TAG,
                    StringBuilderUtil.append("", "", new StringBuilder(), packageName)
                            .append(StringFog.decrypt("", ""))
                            .append(e.getLocalizedMessage()).toString());
        } catch (JSONException e) {
            AdQualityLogger.logError(TAG,StringFog.decrypt("","")+e.getLocalizedMessage());
        }
    }
}
