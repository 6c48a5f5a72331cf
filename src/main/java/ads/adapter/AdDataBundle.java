/*
 * Groups a controller, an input JSON array, a show list and a VideoHolder in final fields so they
 * travel together as one value. The array and the list themselves remain mutable.
 */
package ads.adapter;

import java.util.ArrayList;

import org.json.JSONArray;

public final class AdDataBundle {
    public final AdController controller;
    public final JSONArray inputArr;
    public final ArrayList adUnitShowList;
    public final VideoHolder requestHolder;

    public AdDataBundle(AdController adController, JSONArray jSONArray, ArrayList arrayList, VideoHolder videoHolder) {
        this.controller = adController;
        this.inputArr = jSONArray;
        this.adUnitShowList = arrayList;
        this.requestHolder = videoHolder;
    }
}
