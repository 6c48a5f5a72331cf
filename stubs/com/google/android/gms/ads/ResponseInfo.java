// Stand-in for com.google.android.gms.ads.ResponseInfo (Google Mobile Ads SDK): about a loaded ad. No ad
// ever loads here, so AdView.getResponseInfo() stays null.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {
    }

    public String getMediationAdapterClassName() {
        return null;
    }

    public String getResponseId() {
        return null;
    }
}
