/*
 * A serializable Supplier that returns the value given at construction on every call. Equality is
 * based on the held value, and toString has the form Suppliers.ofInstance(value).
 */
package supplier;

import java.io.Serializable;
import java.util.Arrays;

import base.ObjectUtils;

public final class FixedSupplier<T> implements Supplier<T>, Serializable
{
    public final T value;
    
    public FixedSupplier(final T value) {
        this.value = value;
    }
    
    @Override
    public final T get() {
        return this.value;
    }
    
    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof FixedSupplier) {
            final FixedSupplier<?> other = (FixedSupplier<?>)obj;
            // Only another FixedSupplier can be equal. The held values are compared through
            // ObjectUtils.equal.
            return ObjectUtils.equal(this.value, other.value);
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        // Hashing a one-element array lets a null value hash without error.
        return Arrays.hashCode(new Object[] { this.value });
    }
    
    @Override
    public final String toString() {
        final String text = String.valueOf(this.value);
        // 22 is the length of the fixed text around the value, so the builder is sized exactly.
        return new StringBuilder(text.length() + 22).append("Suppliers.ofInstance(").append(text).append(")").toString();
    }
}
