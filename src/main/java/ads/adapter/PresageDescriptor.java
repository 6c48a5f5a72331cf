/*
 * SdkDescriptor for the Presage SDK. It returns decrypted name and version strings and
 * Presage.class as the SDK class. Each call to createAdapter builds a new PresageAdapter from
 * another decrypted string.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import io.presage.Presage;

public final class PresageDescriptor extends SdkDescriptor {
    @Override
    public final String getName(){
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class<?> getSdkClass(){
        return Presage.class;
    }

    @Override
    public final String getVersion(){
        return StringFog.decrypt("", "");
    }

    @Override
    public final SdkAdapter createAdapter(){
        return new PresageAdapter(StringFog.decrypt("", ""));
    }
}
