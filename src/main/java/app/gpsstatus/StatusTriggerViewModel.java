/*
 * Turns master-data change notifications into tab triggers. Page 1 fires firstTabTrigger, page 3
 * fires thirdTabTrigger, and any other page, such as 2, fires nothing. Both triggers are created
 * in the constructor, so they are never null.
 */
package app.gpsstatus;

import de.eltarix.lib.mvvm.binding.livedata.LiveDataTrigger;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.tracelog.Logger;

public final class StatusTriggerViewModel extends TabActivityViewModel
{
    public final LiveDataTrigger firstTabTrigger;
    public final LiveDataTrigger thirdTabTrigger;

    public StatusTriggerViewModel()
    {
        firstTabTrigger = new LiveDataTrigger();
        thirdTabTrigger = new LiveDataTrigger();
        Logger.INSTANCE.d("ctor");
    }


    /** Fires the trigger that belongs to the changed value. */
    @Override // TabActivityViewModel
    public final void onMasterDataChanged(int page)
    {
        if (1 == page)
            firstTabTrigger.fireTrigger(true);
        else if (3 == page)
            thirdTabTrigger.fireTrigger(true);
    }


}
