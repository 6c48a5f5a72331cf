/*
 * Expression node that negates its inner node: it runs the inner node, reads the result as a
 * boolean and returns the opposite. Equality and hashing compare the inner nodes, and two null
 * inners count as equal.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class NotRule extends ValueNode {
    public final ValueNode inner;

    public NotRule(ValueNode inner) {
        this.inner = inner;
    }

    @Override
    public final ValueResult evaluate(RequestContext requestContext, ContextHolder contextHolder) {
        ValueResult result = this.inner.execute(requestContext, contextHolder);
        return new ValueResult(!result.asBoolean());
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other)) {
            return false;
        }
        ValueNode otherInner = ((NotRule) other).inner;
        if (this.inner != null) {
            return this.inner.equals(otherInner);
        }
        return otherInner == null;
    }

    @Override
    public final int hashCode() {
        // Multiplies the class hash by 31 and adds the inner hash, or 0 for a null inner, so equal
        // rules hash alike.
        return NotRule.class.hashCode() * 31 + (this.inner != null ? this.inner.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return StringFog.decrypt("", "") + this.inner;
    }
}
