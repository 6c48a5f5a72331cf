// Stands in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics is served by no
// registry): events and user properties go to the log (tag "FirebaseAnalytics") while collection is
// enabled; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.AppScoped;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String LOGIN = "login";
        public static final String POST_SCORE = "post_score";
        public static final String REMOVE_FROM_CART = "remove_from_cart";
        public static final String SEARCH = "search";
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";

        protected Event() {
        }
    }

    public static class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CHARACTER = "character";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String LEVEL = "level";
        public static final String METHOD = "method";
        public static final String QUANTITY = "quantity";
        public static final String SCORE = "score";
        public static final String SEARCH_TERM = "search_term";
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";

        protected Param() {
        }
    }

    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored, and one instance is kept per running Application through AppScoped.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return AppScoped.get(FirebaseAnalytics.class, FirebaseAnalytics::new);
    }

    /**
     * Only gates this stub's logging.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * While collection is enabled, events are only written to the debug log: names and parameters
     * are not checked against the SDK's limits, and nothing is uploaded.
     */
    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.d(TAG, "event " + name + " " + (params == null ? "{}" : params.toString()));
        }
    }

    public void setUserId(String id) {
        if (collectionEnabled) {
            Log.d(TAG, "user id " + id);
        }
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) {
            Log.d(TAG, "user property " + name + " = " + value);
        }
    }
}
