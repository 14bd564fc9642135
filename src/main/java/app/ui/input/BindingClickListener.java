package app.ui.input;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.binding.ActivityBinding;

/**
 * Click on the status screen toolbar's navigation icon (kind 5): opens the drawer held by the
 * binding.
 */
public final class BindingClickListener implements View.OnClickListener {
    public final ActivityBinding binding;
    public final int kind;

    public BindingClickListener(ActivityBinding binding, int kind) {
        this.binding = binding;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ((DrawerLayout) binding.second).openDrawer(GravityCompat.START);
    }
}
