/*
 * A click handler fixed to one tab index when it is created. Each click passes that index to
 * TabBar.select, which updates the visuals and notifies onSelect.
 */
package app.punch;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class TabClickListener implements View.OnClickListener {
    public final TabBar owner; public final int index;

    public TabClickListener(TabBar owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View it) {
        TabBar tabBar = this.owner;
        Intrinsics.checkNotNullParameter(tabBar, "this$0");
        tabBar.select(this.index);
    }
}
