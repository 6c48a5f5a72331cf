/*
 * Callback that turns the held AdController off by calling setEnabled(false) whenever it is
 * invoked.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u1d0b;

public final class DisableCallback
        implements u1d0b {
    public final AdController holder;

    public DisableCallback(AdController adController) {
        this.holder = adController;
    }

    @Override
    public final void a() {
        this.holder.setEnabled(false);
    }
}
