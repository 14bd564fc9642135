/*
 * Adapts a Kotlin one-argument function into a LiveData Observer, so each onChanged value is
 * passed straight to that function. Equality and hashing both come from the wrapped function
 * alone, so two wrappers around the same function compare equal and hash alike, which matters to
 * any collection that finds observers by equals. The kind value is kept, but every switch gives
 * every kind the same result.
 */
package app.gnss.ui;

import androidx.lifecycle.Observer;

public final class FunctionObserver implements Observer, kotlin.jvm.internal.FunctionAdapter {

    /**
     * Any int is accepted; values other than 0, 1 and 2 fall to the default branches, which match
     * the others.
     */
    public final int kind;

    /**
     * The wrapped function is both the equality key and the target of onChanged, so it must also
     * implement Function1 or onChanged throws ClassCastException.
     */
    public final kotlin.jvm.internal.Lambda function;

    /**
     * function1 is cast to kotlin.jvm.internal.Lambda, so any other type throws ClassCastException here.
     */
    public FunctionObserver(int kind, final kotlin.jvm.functions.Function1 function1) {
        this.kind = kind;
        // Every case stores the same cast, so kind 0, 1, 2 or any other value yields the same
        // field.
        switch (kind) {
            case 1:
                this.function = (kotlin.jvm.internal.Lambda) function1;
                return;
            case 2:
                this.function = (kotlin.jvm.internal.Lambda) function1;
                return;
            default:
                this.function = (kotlin.jvm.internal.Lambda) function1;
                return;
        }
    }

    /**
     * Two observers are equal when the other object is both an Observer and a kotlin.jvm.internal.FunctionAdapter whose
     * delegate equals this function, regardless of kind.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result;
        switch (this.kind) {
            case 0:
                boolean isObserver = obj instanceof Observer;
                result = false;
                // Both type checks are needed: getFunctionDelegate exists only on FunctionAdapter,
                // and the Observer check keeps adapters for other interfaces from matching. Null
                // fails both instanceof tests and gives false.
                if (isObserver && (obj instanceof kotlin.jvm.internal.FunctionAdapter)) {
                    result = this.function.equals(((kotlin.jvm.internal.FunctionAdapter) obj).getFunctionDelegate());
                }
                break;
            case 1:
                boolean isObserver1 = obj instanceof Observer;
                result = false;
                if (isObserver1 && (obj instanceof kotlin.jvm.internal.FunctionAdapter)) {
                    result = this.function.equals(((kotlin.jvm.internal.FunctionAdapter) obj).getFunctionDelegate());
                }
                break;
            default:
                boolean isObserver2 = obj instanceof Observer;
                result = false;
                if (isObserver2 && (obj instanceof kotlin.jvm.internal.FunctionAdapter)) {
                    result = this.function.equals(((kotlin.jvm.internal.FunctionAdapter) obj).getFunctionDelegate());
                }
                break;
        }
        return result;
    }

    @Override
    public final kotlin.Function getFunctionDelegate() {
        switch (this.kind) {
            case 0:
                return this.function;
            case 1:
                return this.function;
            default:
                return this.function;
        }
    }

    @Override
    public final int hashCode() {
        int hash;
        // Matches equals, since equal delegates give equal hashes.
        switch (this.kind) {
            case 0:
                hash = this.function.hashCode();
                break;
            case 1:
                hash = this.function.hashCode();
                break;
            default:
                hash = this.function.hashCode();
                break;
        }
        return hash;
    }

    @Override
    public final void onChanged(Object obj) {
        // The function's result, such as Unit, is discarded.
        switch (this.kind) {
            case 0:
                ((kotlin.jvm.functions.Function1) this.function).invoke(obj);
                return;
            case 1:
                ((kotlin.jvm.functions.Function1) this.function).invoke(obj);
                return;
            default:
                ((kotlin.jvm.functions.Function1) this.function).invoke(obj);
                return;
        }
    }
}
