// Stand-in for the androidx.databinding runtime's ObservableField (databinding-common; not in this build): a
// field holding one value. No binding in the project observes one, so it keeps no change callbacks.
package androidx.databinding;

public class ObservableField<T> {
    private T mValue;

    public ObservableField() {
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }
}
