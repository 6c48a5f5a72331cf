/*
 * Abstract filter that holds a target class; subclasses decide in accepts which u254 values pass.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u254;

public abstract class TypedFilter {

    public final Class targetClass;

    public TypedFilter(Class cls) {
        this.targetClass = cls;
    }

    public abstract boolean accepts(u254 obj);

}
