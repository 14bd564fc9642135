/*
 * Callback interface handed an AdResult through onAdLoaded.
 */
package app.mainthread;

import adtypes.AdResult;

public interface AdLoadCallback {
    void onAdLoaded(AdResult result);
}
