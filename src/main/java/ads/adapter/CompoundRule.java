/*
 * Runs a block of child rules in order, in a fresh child context, and stops early when a child
 * signals break, continue or return. The block also reports length figures, both for the whole
 * block and up to the child that is running. It prints itself indented by its nesting depth.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class CompoundRule extends NestedRule {
    public final Rule[] rules;

    /**
     * Copies the list into a fixed array, so later additions to ruleList don't change this block.
     */
    public CompoundRule(ArrayList ruleList, byte depth) {
        super(depth);
        this.rules = new Rule[ruleList.size()];
        ruleList.toArray(this.rules);
    }

    @Override
    public final int encodedLength() {
        Rule[] rules = this.rules;
        // Starts at 2 and adds every child's length; for example, children of lengths 3 and 4 give
        // 9.
        int n = 2;
        int i = 0;
        for (int length = rules.length; i < length; i++) {
            n += rules[i].encodedLength();
        }
        return n;
    }

    @Override
    public final int encodedLengthAt(RequestContext requestContext) {
        // Adds 1 to the lengths of the children before currentIndex. For example, with
        // currentIndex 2 and children of lengths 3 and 4, the result is 8. currentIndex must not
        // exceed the number of children.
        int n = 1;
        for (int i = 0; i < requestContext.currentIndex; i++) {
            n += this.rules[i].encodedLength();
        }
        return n;
    }

    @Override
    public final ValueResult evaluate(RequestContext requestContext, ContextHolder contextHolder) {
        // With no children, the loop never runs and this ValueResult(null) is returned.
        ValueResult result = new ValueResult(null);
        // Children run in a new RequestContext built from an empty map and the caller's context,
        // not in requestContext itself.
        RequestContext interalRequestContext = new RequestContext(new HashMap(), requestContext, false);
        // The caller's currentIndex is saved and reset to 0, then advanced after each child that
        // finishes. While a child runs, encodedLengthAt on the outer context therefore covers only
        // earlier children. The saved value is restored before returning.
        int i = requestContext.currentIndex;
        requestContext.currentIndex = 0;
        for (Rule r : this.rules) {
            result = r.execute(interalRequestContext, contextHolder);
            // stop at the first rule whose result ends the block
            if (result.isBreak || result.isContinue || result.isReturn) {
                break;
            }
            requestContext.currentIndex++;
        }
        requestContext.currentIndex = i;
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!super.equals(other)) {
            return false;
        }
        return Arrays.equals(this.rules, ((CompoundRule) other).rules);
    }

    @Override
    public final int hashCode() {
        // Hashes only the children, while equals also checks super.equals; blocks that are equal
        // still get equal hashes.
        return Arrays.hashCode(this.rules);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringFog.decrypt("", ""));
        int i = 0;
        for (Rule r : this.rules) {
            // Each child line is indented two spaces per depth level, and the closing text gets
            // one level less.
            for (byte b = 0; b < this.depth; b++) {
                stringBuilder.append("  ");
            }
            stringBuilder.append(r.toString());
            stringBuilder.append("\n");
        }
        int j = this.depth - 1;
        while (i < j) {
            stringBuilder.append("  ");
            i++;
        }
        stringBuilder.append(StringFog.decrypt("", ""));
        return stringBuilder.toString();
    }
}
