/*
 * Describes one ad SDK: its name, class and version, plus a factory for its adapter.
 */
package ads.adapter;

public abstract class SdkDescriptor {
    public abstract String getName();

    public abstract Class<?> getSdkClass();

    public abstract String getVersion();

    public abstract SdkAdapter createAdapter();
}
