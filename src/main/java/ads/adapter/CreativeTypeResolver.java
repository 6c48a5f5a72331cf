/*
 * Maps a creative-type string from the call arguments to an InMobi AdCreativeType constant.
 */
package ads.adapter;

import com.inmobi.ads.AdUnit;
import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class CreativeTypeResolver implements u575 {
    public final InMobiHost host;

    public CreativeTypeResolver(InMobiHost host) {
        this.host = host;
    }

    @Override
    public final Object a(ArrayList args, CallContext ctx) {
        int index = 0;
        String type = (String) args.get(0);
        // Compares by hashCode and then equals, since a matching hash alone could come from
        // another string. Three known strings give index 0, 1 or 2; anything else gives -1.
        int hashCode = type.hashCode();
        if (hashCode != -2102692847) {
            if (hashCode != -1357644918) {
                if (hashCode != 235669401
                        || !type.equals(StringFog.decrypt("", ""))) {
                    index = -1;
                }
            } else if (type.equals(StringFog.decrypt("", ""))) {
                index = 1;
            } else {
                index = -1;
            }
        } else if (type.equals(StringFog.decrypt("", ""))) {
            index = 2;
        } else {
            index = -1;
        }
        // Index 0 gives unsupported-or-unknown, 1 video and 2 display. An unrecognised string
        // gives -1 and returns null rather than the unknown constant.
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    return null;
                }
                return AdUnit.AdCreativeType.AD_CREATIVE_TYPE_DISPLAY;
            }
            return AdUnit.AdCreativeType.AD_CREATIVE_TYPE_VIDEO;
        }
        return AdUnit.AdCreativeType.AD_CREATIVE_TYPE_UNSUPPORTED_OR_UNKNOWN;
    }
}
