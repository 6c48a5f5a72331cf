/*
 * A callback that takes a RewardedAdEventListenerNotifications and an EventListener from its first
 * two arguments, installs the listener on it and returns null.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.viewmodel.RewardedAdEventListenerNotifications;

import java.util.ArrayList;

public final class EventListenerBinder implements u575 {
    public final AdResponseHolder owner;

    public EventListenerBinder(AdResponseHolder owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        AdResponseHolder adResponseHolder = this.owner;
        RewardedAdEventListenerNotifications notifications = (RewardedAdEventListenerNotifications) arrayList.get(0);
        // The list needs at least two elements; a shorter list throws IndexOutOfBoundsException
        // here.
        EventListener eventListener = (EventListener) arrayList.get(1);
        // Throws NullPointerException when the owner is null, before the listener is installed.
        adResponseHolder.getClass();
        notifications.setEventListener(eventListener);
        return null;
    }
}
