package app.gpsstatus;

import de.eltarix.lib.mvvm.binding.livedata.LiveDataTrigger;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.tracelog.Logger;

public final class StatusTriggerViewModel extends TabActivityViewModel
{
    public final LiveDataTrigger m_TriggerFirstTab;
    public final LiveDataTrigger m_TriggerThirdTab;

    public StatusTriggerViewModel()
    {
        m_TriggerFirstTab = new LiveDataTrigger();
        m_TriggerThirdTab = new LiveDataTrigger();
        Logger.INSTANCE.d("ctor");
    }


    /** Fires the trigger that belongs to the changed value. */
    @Override // TabActivityViewModel
    public final void onMasterDataChanged(int page)
    {
        // Only pages 1 and 3 have triggers; page 2 or any other value fires nothing.
        if (1 == page)
            m_TriggerFirstTab.fireTrigger(true);
        else if (3 == page)
            m_TriggerThirdTab.fireTrigger(true);
    }


}
