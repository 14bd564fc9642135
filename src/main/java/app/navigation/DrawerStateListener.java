package app.navigation;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.binding.ActivityBinding;

/**
 * Drawer listener of the status screen (kind 1): an opened drawer takes the focus to its
 * navigation view, so D-pad and TV remotes move through the drawer items.
 */
public final class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
    public final ActivityBinding binding;
    public final int kind;

    public DrawerStateListener(ActivityBinding binding, int kind) {
        this.binding = binding;
        this.kind = kind;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        ((View) binding.third).requestFocus();
    }
}
