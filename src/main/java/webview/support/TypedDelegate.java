package webview.support;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.gpsstatus.StatusActivityHandler;
import app.gpsstatus.TabType;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.lib.tracelog.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class that fills several roles. Which members are valid depends on type, and value must hold
 * the matching object, or the casts throw ClassCastException. Type 1: the status screen's tab
 * selection (value: its StatusActivityHandler); type 9: the settings screen's binding (value: its
 * toolbar). The library roles of this class are kept apart in TypedDelegateInternals (not built).
 */
public final class TypedDelegate {


  // Fields
  // Selects which role this instance plays.
  public final int type;
  public Object value;


  // Constructors
  // One-arg constructor, just setting the type
  public TypedDelegate(int type) {
    this.type = type;
  }

  // generic constructor for all possible types
  public TypedDelegate(Object value, int type) {
    this.type = type;
    this.value = value;
  }

  // The first argument is ignored.
  public TypedDelegate(Object value, int type, Object optional) {
    this.type = type;
    this.value = optional;
  }

  // end of constructors

  public final boolean onNavigationItemSelected(MenuBuilder menu, MenuItem menuItem) {
    StatusActivityHandler listener = (StatusActivityHandler) this.value;
    if (listener == null) {
      return false;
    }
      StatusActivityHandler navListener = listener;
      int i = StatusActivity.INITIAL_PAGE;
      StatusActivity activity = navListener.activity;
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullParameter(menuItem, "item");
      int itemId = menuItem.getItemId();
      // Each known menu id switches to a fixed page index (0, 1 or 2). Unknown ids are only
      // logged.
      if (itemId == R.id.menu_main_status) {
        TabType tab = TabType.Tacho;
        activity.getTabActivityViewModel().switchToPage(0);
      }
      else if (itemId == R.id.menu_main_map) {
        TabType tab = TabType.Tacho;
        activity.getTabActivityViewModel().switchToPage(1);
      }
      else if (itemId == R.id.menu_main_tacho) {
        TabType tab = TabType.Tacho;
        activity.getTabActivityViewModel().switchToPage(2);
      }
      else {
        Logger.INSTANCE.d("Unknown id: %d", menuItem.getItemId());
      }
    return false;
  }

}
