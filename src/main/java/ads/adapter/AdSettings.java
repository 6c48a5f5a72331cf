/*
 * An immutable value that holds an enabled flag, a list of items, a name and a tag. Equality and
 * hashing cover all four fields, and a null name or tag counts as equal to another null.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSettings {

    public final boolean enabled;

    public final List items;

    public final String name;

    public final String tag;

    public AdSettings(boolean enabled, List items, String name, String tag) {
        this.enabled = enabled;
        // The caller's list is copied before it is wrapped, so later changes to that list do not
        // show here and the stored list cannot be modified. A null list throws
        // NullPointerException from the ArrayList constructor.
        this.items = Collections.unmodifiableList(new ArrayList(items));
        this.name = name;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // The check compares exact classes rather than using instanceof, so only AdSettings
        // objects can compare equal.
        if (AdSettings.class != o.getClass()) {
            return false;
        }
        AdSettings adSource = (AdSettings) o;
        if (this.enabled != adSource.enabled) {
            return false;
        }
        if (!this.items.equals(adSource.items)) {
            return false;
        }
        if (this.name != null) {
            if (!this.name.equals(adSource.name)) {
                return false;
            }
        } else if (adSource.name != null) {
            return false;
        }
        if (this.tag != null) {
            return this.tag.equals(adSource.tag);
        }
        return adSource.tag == null;
    }

    @Override
    public final int hashCode() {
        int hashCode;
        // The hash uses the 31-multiplier chain over enabled, items, name and tag, with null
        // counted as 0. For example, enabled true, an empty list (hash 1) and null name and tag
        // give (31+1)*31 = 992, then 992*31 = 30752.
        int i = (this.enabled ? 1 : 0) * 31;
        int i2 = 0;
        int i3 = (i + this.items.hashCode()) * 31;
        String str = this.name;
        if (str != null) {
            hashCode = str.hashCode();
        } else {
            hashCode = 0;
        }
        hashCode = (i3 + hashCode) * 31;
        String str2 = this.tag;
        if (str2 != null) {
            i2 = str2.hashCode();
        }
        return hashCode + i2;
    }

    @Override
    public final String toString() {
        // The result joins StringFog.decrypt results with the four field values. Name and tag are
        // each followed by a single quote, and the text ends with a closing brace.
        return StringFog.decrypt("", "") + this.enabled
                + StringFog.decrypt("", "") + this.items
                + StringFog.decrypt("", "") + this.name + "'"
                + StringFog.decrypt("", "") + this.tag + "'}";
    }
}
