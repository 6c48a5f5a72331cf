/*
 * When called back, refreshes the AdManager's SDK config from SdkContext. Then, for each pending
 * ad whose key is enabled, it logs an error naming the ad's network and sends that key's ad data.
 * It also queues an AdEventTask and removes the entry from the manager's pending list.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1d34;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class PendingAdsFlusher implements u1d34 {
    public final AdHolder holder;

    public PendingAdsFlusher(AdHolder adHolder) {
        this.holder = adHolder;
    }

    @Override 
    public final void a() {
        this.holder.adManager.sdkConfig = SdkContext.getInstance().getSdkConfig();
        String str = StringFog.decrypt("", "");
        AdQualityLogger.logInfo(str, StringFog.decrypt(
            "", ""));
        AdManager adManager = this.holder.adManager;
        adManager.getClass();
        ArrayList arrayList = new ArrayList();
        // Iterating over a copy lets entries be removed from pendingAds during the loop; a null
        // list gives no work.
        ArrayList arrayList2 = adManager.pendingAds !=
            null ? new ArrayList(adManager.pendingAds) : new ArrayList();
        Iterator it = arrayList2.iterator();
        while (it.hasNext()) {
            AdEntry adEntry = (AdEntry) it.next();
            // Entries whose key is not enabled stay pending and untouched.
            if (adManager.isEnabled(adEntry.request.key)) {
                arrayList.add(adEntry);
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            AdEntry adEntry2 = (AdEntry) it2.next();
            String str2 = AdManager.TAG;
            AdQualityLogger.logError(str2, str2, MessageFormatter2.appendAndBuild(
                "", "", new StringBuilder().append(
                    StringFog.decrypt("", ""))
                .append(adEntry2.request.adNetwork)), true);
            String str3 = adEntry2.request.key;
            HashMap adDataMap;
            JSONObject jSONObject;
            // The map reference is taken under the manager's lock, but the lookup happens after
            // the lock is released.
            synchronized (adManager) {
                adDataMap = adManager.adDataMap;
            }
            // A key with no stored data yields null, which is passed on to sendAdData as is.
            jSONObject = (JSONObject) adDataMap.get(str3);
            adManager.sendAdData(str3, jSONObject);
            TaskExecutor.execute(new AdEventTask(adEntry2));
            ((ArrayList) adManager.getPendingAds()).remove(adEntry2);
        }
    }

}
