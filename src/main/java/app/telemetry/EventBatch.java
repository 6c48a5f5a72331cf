/*
 * EventBatch holds client info, a list of log events, metadata and a log source, and is assembled
 * through its Builder. build wraps the builder's own list in an unmodifiable view instead of
 * copying it, so events added to the same builder later also appear in batches built earlier.
 */
package app.telemetry;

import com.google.android.datatransport.runtime.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventBatch {

  /**
   * The default batch has null client info, no events, null metadata and the builder's initial log
   * source.
   */
  private static final EventBatch DEFAULT = new Builder().build();

  private final ClientInfo clientInfo;
  private final List<LogEvent> events;
  private final Metadata metadata;
  private final String logSource;

  EventBatch(ClientInfo clientInfo, List<LogEvent> events, Metadata metadata, String logSource) {
    this.clientInfo = clientInfo;
    this.events = events;
    this.metadata = metadata;
    this.logSource = logSource;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getLogSource() {
    return logSource;
  }

  public Metadata getMetadata() {
    return metadata;
  }

  public List<LogEvent> getEvents() {
    return events;
  }

  public ClientInfo getClientInfo() {
    return clientInfo;
  }

  public byte[] encode() {
    return k.a(this);
  }

  public static final class Builder {

    private ClientInfo clientInfo = null;
    /**
     * Builder starts with an empty mutable list; addEvent appends in call order and accepts
     * duplicates and nulls.
     */
    private List<LogEvent> events = new ArrayList<>();
    private Metadata metadata = null;
    private String logSource = "";

    Builder() {}

    public Builder addEvent(LogEvent event) {
      events.add(event);
      return this;
    }

    public EventBatch build() {
      // The unmodifiable view blocks changes through the batch, but stays backed by this builder's
      // list.
      return new EventBatch(clientInfo, Collections.unmodifiableList(events), metadata, logSource);
    }

    public Builder setLogSource(String logSource) {
      this.logSource = logSource;
      return this;
    }

    public Builder setMetadata(Metadata metadata) {
      this.metadata = metadata;
      return this;
    }

    public Builder setClientInfo(ClientInfo clientInfo) {
      this.clientInfo = clientInfo;
      return this;
    }
  }
}
