// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads SDK).
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /** Each mediation adapter's state, by adapter class name. */
    Map<String, AdapterStatus> getAdapterStatusMap();
}
