/*
 * A ValueNode that evaluates to whatever its wrapped delegate evaluates to, with equality, hashing
 * and its text form all based on that delegate.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class ForwardingWrapper
extends ValueNode {
    public final ValueNode delegate;

    public ForwardingWrapper(ValueNode valueNode) {
        this.delegate = valueNode;
    }

    @Override
    public final ValueResult resolve(RequestContext requestContext, ContextHolder contextHolder) {
        // Calls evaluate, not resolve, on the delegate, passing the same request and holder.
        return this.delegate.evaluate(requestContext, contextHolder);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Two wrappers are equal when the superclass check passes and their delegates are either
        // equal or both null.
        if (!super.equals(object)) {
            return false;
        }
        ForwardingWrapper other = (ForwardingWrapper)object;
        ValueNode valueNode = this.delegate;
        ValueNode otherDelegate = other.delegate;
        if (valueNode != null) {
            return valueNode.equals(otherDelegate);
        }
        if (otherDelegate == null) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        ValueNode valueNode = this.delegate;
        // A null delegate hashes to 0, which agrees with equals treating two null delegates as
        // equal.
        int n = valueNode != null ? valueNode.hashCode() : 0;
        return n;
    }

    @Override
    public final String toString() {
        // The text is a fixed prefix followed by the delegate's toString, passed through
        // MessageFormatter2.format.
        return MessageFormatter2.format("", "", new StringBuilder().append(StringFog.decrypt("", "")).append(this.delegate));
    }
}
