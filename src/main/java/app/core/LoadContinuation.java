/*
 * Holds the state of a suspended activatePurchase call on PrefsViewModel. result receives the
 * resumed value, and label the step at which to continue.
 */
package app.core;

import impl.ContinuationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoadContinuation extends ContinuationImpl {

    public final PrefsViewModel viewModel;
    public Object result;
    public int label;
    public PrefsViewModel savedModel;

    public LoadContinuation(PrefsViewModel viewModel, ContinuationImpl completion) {
        super(completion);
        this.viewModel = viewModel;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object $result) {
        this.result = $result;
        // The top bit of label is set before activatePurchase is re-entered with this object, and
        // null is passed for its other two arguments.
        this.label |= Integer.MIN_VALUE;
        return PrefsViewModel.activatePurchase(this.viewModel, null, null, this);
    }

}
