/*
 * Works as a try/catch node. It evaluates the first compound rule in a child context and, if that
 * throws, evaluates the second rule with the Throwable bound under key. When the fallback runs,
 * the node is added to the request context's caughtNodes. offset reads that set later to shift
 * positions past the first branch.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Arrays;
import java.util.HashMap;

public final class FallbackChain extends RuleNode {
    public final CompoundRule first;
    public final CompoundRule second;
    public final VariableName key;

    public FallbackChain(CompoundRule first, CompoundRule second, VariableName key) {
        this.first = first;
        this.second = second;
        this.key = key;
    }

    @Override
    public final int encodedLength() {
        // The two branches share one encoded position, so lengths 4 and 3 give 4 + 3 - 1 = 6.
        return first.encodedLength() + second.encodedLength() - 1;
    }

    @Override
    public final int offset(RequestContext requestContext) {
        // After the fallback has run, a first branch of length 4 gives offset 3; otherwise the
        // offset is 0.
        return requestContext.caughtNodes.contains(this) ? first.encodedLength()-1 : 0;
    }

    @Override
    public final ValueResult evaluateInternal(RequestContext requestContext, ContextHolder contextHolder) {
        try {
            if (first != null) {
                // Runs in a child RequestContext built from an empty map, with the current context
                // as parent.
                return first.evaluate(new RequestContext(new HashMap(), requestContext, false), contextHolder);
            }
        } catch (Throwable throwable) {
            if (second != null) {
                requestContext.caughtNodes.add(this);
                HashMap errors = new HashMap();
                if (key != null) {
                    // Interning makes the variable name the shared canonical string instance used
                    // as the map key.
                    errors.put(StringInterner.intern(key.name), throwable);
                }
                return second.evaluate(new RequestContext(errors, requestContext, false), contextHolder);
            }
        }

        // Reached when first is null, or when first threw and second is null.
        return new ValueResult(null);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!super.equals(o)) {
            return false;
        }

        FallbackChain that = (FallbackChain) o;

        if (first != null ? !first.equals(that.first) : that.first != null) {
            return false;
        }

        if (second != null ? !second.equals(that.second) : that.second != null) {
            return false;
        }

        return key != null ? key.equals(that.key) : that.key == null;
    }

    @Override
    public final int hashCode() {
        // Hashes each branch's rules array and the key, combined with the usual multiply-by-31
        // scheme.
        int result = first != null ? Arrays.hashCode(first.rules) : 0;
        result = 31 * result + (second != null ? Arrays.hashCode(second.rules) : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return StringFog.decrypt("", "") + first
                + StringFog.decrypt("", "") + key
                + StringFog.decrypt("", "") + second;
    }
}
