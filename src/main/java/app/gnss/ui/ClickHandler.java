/*
 * Routes a view click to the fragment's handleClick; kind 0 and every other kind run identical
 * branches, so the stored kind never changes what happens.
 */
package app.gnss.ui;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {

  public final int kind;

  public final TachoFragment fragment;

  public ClickHandler(TachoFragment tachoFragment, int kind) {
    this.kind = kind;
    this.fragment = tachoFragment;
  }

  @Override
  public final void onClick(View view) {
    switch (this.kind) {
      case 0: {
        TachoFragment tachoFragment = this.fragment;
        tachoFragment.handleClick();
        return;
      }
      default: {
        TachoFragment tachoFragment = this.fragment;
        tachoFragment.handleClick();
        return;
      }
    }
  }
}
