/*
 * An Optional that always holds a value: isPresent is always true, and get returns the reference
 * given at construction.
 */
package supplier;

public final class PresentOptional<T> extends Optional<T>
{
    public final T value;
    
    /**
     * The reference must be non-null, because equals and hashCode call methods on it.
     */
    public PresentOptional(final T reference) {
        this.value = reference;
    }
    
    @Override
    public final boolean isPresent() {
        return true;
    }
    
    @Override
    public final T get() {
        return this.value;
    }
    
    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof PresentOptional) {
            final PresentOptional<?> other = (PresentOptional<?>)obj;
            // Equal only to another PresentOptional whose value is equal, so never equal to an
            // Optional of any other subclass.
            return this.value.equals(other.value);
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        return this.value.hashCode() + 1502476572;
    }
    
    @Override
    public final String toString() {
        final String text = String.valueOf(this.value);
        // 13 is the length of "Optional.of(" plus the closing parenthesis.
        return new StringBuilder(text.length() + 13).append("Optional.of(").append(text).append(")").toString();
    }
}
