package app.devices;

import app.core.GpsSettings;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;

/**
 * Callback lambdas of the Bluetooth pages
 */
public final class PrefsCallbackLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    // region Fields

    /** Specific owner instance */
    public final Object owner;
    public final Object callback;
    public final Object target;

    public final int kind;

    // endregion Fields

    public PrefsCallbackLambda(Object owner, Object target, Object callback, int kind){
        // The listener is shared by several pages. kind selects the branch, and owner, target and
        // callback must have the types that branch casts to.
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.callback = callback;
    }

    @Override
        public final Object invoke(Object gra) {

        /** @noinspection EnhancedSwitchMigration*/
        switch(this.kind){

            case 0:
                // region Clear the selected Bluetooth LE device when confirmed
                {
                    // gra is unboxed to Boolean. A null argument throws NullPointerException.
                    boolean isGranted = (Boolean) gra;
                    if (isGranted) {
                        // Saving an empty name and address drops the stored selection, and the
                        // summary is then refreshed from the settings.
                        PrefsActivity act = (PrefsActivity) this.target;
                        ((GpsSettings) owner).savePairedBtle(act, "", "");
                        ((BleFragment) callback).updateSelectedDevice();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // endregion Clear the selected Bluetooth LE device when confirmed

            case 1:
                // region Clear the paired Bluetooth SPP device when confirmed and open the system settings
                {
                    boolean isGranted = (Boolean) gra;
                    if (isGranted) {
                        PrefsActivity act = (PrefsActivity) this.target;
                        ((GpsSettings) this.owner).savePairedBlue(act, "", "");
                        ((SppFragment) this.callback).updatePairedSummary();
                        // The settings are opened only after the pairing was cleared and the
                        // summary refreshed, and only when confirmed.
                        act.openBluetoothSettings();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // endregion Clear the paired Bluetooth SPP device when confirmed and open the system settings

            default:
                return kotlin.Unit.INSTANCE;
        }
    }
}
