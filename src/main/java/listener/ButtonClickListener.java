package listener;

import android.view.View;

import app.binding.NmeaToggleBinding;
import app.gpsstatus.NmeaViewModel;

/**
 * Click on the terminal's raw/formatted toggle (kind 2): flips the view model's enabled state,
 * which the binding shows as the button's label and icon, and hands the new state to the service
 * (NmeaViewModel.updateRawDataFormat). Without a view model the click does nothing.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final NmeaToggleBinding binding;
    public final int kind;

    public ButtonClickListener(NmeaToggleBinding binding, int kind) {
        this.binding = binding;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        NmeaViewModel vm = binding.viewModel;
        if (vm != null) {
            // A null state counts as enabled, as in updateRawDataFormat.
            boolean enabled = !Boolean.FALSE.equals(vm.enabledState.getValue());
            vm.enabledState.setValue(!enabled);
            vm.updateRawDataFormat(!enabled);
        }
    }
}
