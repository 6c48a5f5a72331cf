/*
 * A BaseTask whose only setup is storing the given ConfigSource in the inherited config field.
 */
package ads.adapter;

public final class CallbackTask
extends BaseTask {
    public CallbackTask(ConfigSource configSource) {
        this.config = configSource;
    }
}
