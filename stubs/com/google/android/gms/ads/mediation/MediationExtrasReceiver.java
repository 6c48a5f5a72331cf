// Stand-in for com.google.android.gms.ads.mediation.MediationExtrasReceiver (Google Mobile Ads SDK): an ad
// network's adapter, which takes the extras that a request holds for it.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
