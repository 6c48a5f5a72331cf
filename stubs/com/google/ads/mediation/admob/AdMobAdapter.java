// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK): the AdMob network's
// adapter, under which a request carries its AdMob extras (such as "npa" for non-personalized ads).
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
