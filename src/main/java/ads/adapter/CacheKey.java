/*
 * A mutable value object whose equals and hashCode cover every field: three class references, a
 * class list, a kind, seven min/max bounds, an enabled flag and a Dispatcher. The fields are
 * public and can change, so changing one after the key is placed in a hash-based collection
 * changes its hash, and the entry can no longer be found.
 */
package ads.adapter;

import java.util.List;

public final class CacheKey {

  public Dispatcher adapter;

  public Class valueClass;

  public Class extraClass;

  public List classes;

  public int kind;

  /**
   * Minimum bounds default to -1 and maximum bounds to Integer.MAX_VALUE, so a bound never set
   * differs from an explicit 0. Two freshly built keys with equal references compare equal.
   */
  public int minWidth = -1;

  public int minHeight = -1;

  public int minDepth = -1;

  public int minSpan = -1;

  public int maxWidth = Integer.MAX_VALUE;

  public int maxHeight = Integer.MAX_VALUE;

  public int maxDepth = Integer.MAX_VALUE;

  public Class keyClass;

  /**
   * Defaults to true; it adds 1 to the hash when true and 0 when false.
   */
  public boolean enabled = true;

  @Override
  public final boolean equals(Object o) {
    boolean z;
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (CacheKey.class != o.getClass()) {
      return false;
    }
    CacheKey messageSpec = (CacheKey) o;
    if (this.kind != messageSpec.kind) {
      return false;
    }
    // If any primitive field differs, the method returns before any reference field is compared.
    if (this.minWidth != messageSpec.minWidth
        || this.minHeight != messageSpec.minHeight
        || this.minDepth != messageSpec.minDepth
        || this.minSpan != messageSpec.minSpan
        || this.maxWidth != messageSpec.maxWidth
        || this.maxHeight != messageSpec.maxHeight
        || this.maxDepth != messageSpec.maxDepth
        || this.enabled != messageSpec.enabled) {
      return false;
    }
    // Each reference field treats two nulls as equal and a null against a non-null as unequal.
    if (this.keyClass != null) {
      if (!this.keyClass.equals(messageSpec.keyClass)) {
        return false;
      }
    } else if (messageSpec.keyClass != null) {
      return false;
    }
    if (this.valueClass != null) {
      if (!this.valueClass.equals(messageSpec.valueClass)) {
        return false;
      }
    } else if (messageSpec.valueClass != null) {
      return false;
    }
    if (this.extraClass != null) {
      if (!this.extraClass.equals(messageSpec.extraClass)) {
        return false;
      }
    } else if (messageSpec.extraClass != null) {
      return false;
    }
    // The class lists are compared with List.equals, so both element order and element equality
    // matter.
    if (this.classes != null) {
      z = this.classes.equals(messageSpec.classes);
    } else {
      z = messageSpec.classes == null;
    }
    if (z) {
      return this.adapter != null ? this.adapter.equals(messageSpec.adapter) : messageSpec.adapter == null;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int hashCode;
    int i;
    int hashCode2;
    int hashCode3;
    int i2 = 0;
    if (this.keyClass != null) {
      hashCode = this.keyClass.hashCode();
    } else {
      hashCode = 0;
    }
    int i3 = hashCode * 31;
    if (this.valueClass != null) {
      i = this.valueClass.hashCode();
    } else {
      i = 0;
    }
    int i4 = (i3 + i) * 31;
    if (this.extraClass != null) {
      hashCode2 = this.extraClass.hashCode();
    } else {
      hashCode2 = 0;
    }
    int i5 = (i4 + hashCode2) * 31;
    if (this.classes != null) {
      hashCode3 = this.classes.hashCode();
    } else {
      hashCode3 = 0;
    }
    // After the four reference hashes, the primitive fields are folded into the chain in
    // declaration order. Int overflow wraps around, as in all Java int arithmetic.
    int hashCode4 = (((((((((i5 + hashCode3) * 31
        + this.kind) * 31
        + this.minWidth) * 31
        + this.minHeight) * 31
        + this.minDepth) * 31
        + this.minSpan) * 31
        + this.maxWidth) * 31
        + this.maxHeight) * 31
        + this.maxDepth) * 31;
    if (this.enabled) {
      i2 = 1;
    }
    int i6 = (hashCode4 + i2) * 31;
    // A null adapter adds nothing after the final multiply by 31.
    if (this.adapter != null) {
      return i6 + this.adapter.hashCode();
    }
    return i6;
  }
}
