// Stands in for com.google.firebase.dynamiclinks.PendingDynamicLinkData (firebase-dynamic-links is served
// by no registry): the deep link the Dynamic Links stand-in found.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
