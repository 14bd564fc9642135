/*
 * Wraps one of three BaseActivity intent handlers in a Runnable so it can be posted and run later;
 * the action code given to the constructor picks the handler.
 */
package de.eltarix.lib.base.activity;

import android.content.Intent;

public final class DeferredActivityAction implements Runnable {

    public final int action;
    public final BaseActivity activity;
    public final Intent intent;

    public DeferredActivityAction(BaseActivity activity, Intent intent, int action) {
        super();
        this.action = action;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch(action) {
            case 0:
                BaseActivity.handleIntent(this.activity, this.intent);
                return;
            case 1:
                BaseActivity.processIntent(this.activity, this.intent);
                return;
            // Any code other than 0 or 1 reaches dispatchIntent, for example 2 or -1.
            default:
                BaseActivity.dispatchIntent(this.activity, this.intent);
        }
    }

}
