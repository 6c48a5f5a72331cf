// Replaces com.google.firebase.functions.HttpsCallableReference (firebase-functions is served by no
// registry): one callable of the Functions replacement. A call runs the callable at once on this machine
// and returns a completed Task; the timeout is kept but never reached.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpsCallableReference {
    static final long DEFAULT_TIMEOUT_MILLIS = 70_000;

    private final String name;
    private final long timeoutMillis;

    HttpsCallableReference(String name, long timeoutMillis) {
        this.name = name;
        this.timeoutMillis = timeoutMillis;
    }

    public HttpsCallableReference withTimeout(long timeout, TimeUnit units) {
        return new HttpsCallableReference(name, units.toMillis(timeout));
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    public Task<HttpsCallableResult> call(Object data) {
        try {
            Map<?, ?> arguments = data instanceof Map ? (Map<?, ?>) data : Map.of();
            return Tasks.forResult(new HttpsCallableResult(Callables.call(name, arguments)));
        } catch (FirebaseFunctionsException e) {
            return Tasks.forException(e);
        } catch (RuntimeException e) {
            return Tasks.forException(new FirebaseFunctionsException("INTERNAL: " + e, FirebaseFunctionsException.Code.INTERNAL, null));
        }
    }

    public Task<HttpsCallableResult> call() {
        return call(null);
    }
}
