/*
 * Holds a single AdController reference that is fixed at construction.
 */
package ads.adapter;

public final class AdControllerHolder {
    public final AdController holder;

    public AdControllerHolder(AdController adController) {
        this.holder = adController;
    }
}
