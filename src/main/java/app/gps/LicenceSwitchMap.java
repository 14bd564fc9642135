/*
 * Builds a table at class load from LicDemo ordinals to case numbers: IsDemoNoCheck,
 * IsDemoChecking and NoDemoChecking map to 1, 2 and 3, and any other constant stays 0.
 */
package app.gps;

import app.billing2.BillingPeriod;

import de.eltarix.lib.core.lic.Licence;

public abstract class LicenceSwitchMap {
    public static final int[] $SwitchMap$de$eltarix$lib$core$lic$Licence$LicDemo;

    static {
        int[] licDemoMap = new int[Licence.LicDemo.values().length];
        try {
            // Each entry is guarded by NoSuchFieldError, so a Licence library lacking one of these
            // constants still loads the class, leaving that entry 0.
            licDemoMap[Licence.LicDemo.IsDemoNoCheck.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            licDemoMap[Licence.LicDemo.IsDemoChecking.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            licDemoMap[Licence.LicDemo.NoDemoChecking.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$de$eltarix$lib$core$lic$Licence$LicDemo = licDemoMap;
        int[] billingPeriodMap = new int[BillingPeriod.values().length];
        try {
            billingPeriodMap[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            BillingPeriod perAnno = BillingPeriod.PerAnno;
            billingPeriodMap[1] = 2;
        } catch (NoSuchFieldError ignored) {}
    }
}
