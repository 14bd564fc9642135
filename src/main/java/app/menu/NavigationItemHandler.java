package app.menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import app.binding.ActivityBinding;
import app.util.Dispatcher;

/**
 * Item listener of the status screen's drawer (kind 3). The items' actions (About, links,
 * settings, privacy options, Exit) are in Dispatcher kind 2, which reads the activity (owner) and
 * the binding (extra) from this listener.
 */
public final class NavigationItemHandler implements NavigationView.OnNavigationItemSelectedListener {
    public final Object owner;
    public final int kind;
    public final ActivityBinding extra;

    public NavigationItemHandler(Object owner, int kind, ActivityBinding extra) {
        this.owner = owner;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return new Dispatcher(this, 2).onMenuItemSelected(null, item);
    }
}
