package app.devices;

import android.bluetooth.BluetoothDevice;

import de.eltarix.gpsconnector.prefs.model.PrefsActivity;


/**
 * Shared single argument callback lambdas. Kind 0: a Bluetooth SPP device chosen from the paired
 * list. The coroutine-library kinds that nothing in the app constructs are kept apart in
 * BleCallbackLambdaInternals (not built).
 */
public final class BleCallbackLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    // region Fields

    /** Specific owner instance */
    public final Object owner;

    public final Object target;

    public final int kind;

    // endregion Fields

    public BleCallbackLambda(Object owner, int kind, Object target){
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object invoke(Object gra) {

        /** @noinspection EnhancedSwitchMigration*/
        switch(this.kind){

            case 0:

                // region Bluetooth SPP device chosen from the paired list
                {
                    // gra is an index into the BluetoothDevice array held in target. An index
                    // outside it throws ArrayIndexOutOfBoundsException.
                    int index = ((Number) gra).intValue();
                    BluetoothDevice device = ((BluetoothDevice[]) this.target)[index];
                    SppFragment frag = (SppFragment) this.owner;
                    PrefsActivity act = frag.getPrefsActivity();
                    // Without an activity, the choice is dropped and nothing is saved.
                    if (act != null) {
                        String name = device.getName();
                        // A device without a name is saved as "NoName", so the summary always
                        // shows a name part.
                        if (name == null) {name = "NoName";}

                        // *** Ok, clicked on a device ***
                        // -> save the selected device
                        frag.prefsManager.unitNames.savePairedBlue(act, name, device.getAddress());
                        frag.updatePairedSummary();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // endregion Bluetooth SPP device chosen from the paired list

            default:
                return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Rethrows any throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic type is erased, so the cast is never checked and any throwable leaves as-is.
        // The return type only lets callers write "throw sneakyThrow(...)", and the method never
        // returns normally.
        throw (T) thrown;
    }

}
