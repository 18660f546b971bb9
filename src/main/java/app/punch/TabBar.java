/*
 * Builds a tab bar: a vertical root with a 1 dp divider above a horizontal row of equal-width
 * items, one per label. Each item has an optional icon with a pill highlight and a hidden badge,
 * plus a one-line label. The views go into parallel lists indexed by tab position. A click reaches
 * select through TabClickListener; select recolours every item for the chosen index and then calls
 * onSelect.
 */
package app.punch;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TabBar {
    public final List labels;
    public final List icons;
    public final kotlin.jvm.functions.Function1<? super Integer, ?> onSelect;
    /**
     * These are parallel lists: entry i of each belongs to tab i. iconViews holds null for a tab
     * with no icon, which keeps the indices aligned.
     */
    public final ArrayList labelViews;
    public final ArrayList iconViews;
    public final ArrayList highlightViews;
    public final ArrayList badgeViews;
    public final ArrayList itemViews;
    public final LinearLayout root;

    public TabBar(androidx.appcompat.app.AppCompatActivity context, List labels, List icons, kotlin.jvm.functions.Function1<? super Integer, ?> onSelect) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.labels = labels;
        this.icons = icons;
        this.onSelect = onSelect;
        this.labelViews = new ArrayList();
        this.iconViews = new ArrayList();
        this.highlightViews = new ArrayList();
        this.badgeViews = new ArrayList();
        this.itemViews = new ArrayList();
        LinearLayout linearLayout = new LinearLayout(context);
        // Divider on top, item row below.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Palette.white);
        View divider = new View(context);
        divider.setBackgroundColor(Palette.divider);
        linearLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelpers.dp(context, 1)));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int i = 0;
        for (Object obj : labels) {
            int nextIndex = i + 1;
            // Guards against the int tab counter overflowing.
            if (i < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            String title = (String) obj;
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setClickable(true);
            item.setContentDescription(title);
            item.setMinimumHeight(UiHelpers.dp(context, 64));
            int paddingTop = UiHelpers.dp(context, 8);
            item.setPadding(0, paddingTop, 0, UiHelpers.dp(context, 8));
            // Each listener captures its own index, so a click selects that tab.
            item.setOnClickListener(new TabClickListener(this, i));
            FrameLayout iconFrame = new FrameLayout(context);
            View highlight = new View(context);
            highlight.setBackground(UiHelpers.rounded(context, Palette.accentSoft, 999.0f, null));
            // Invisible, not gone: the highlight keeps its space, so selecting a tab does not
            // shift the layout.
            highlight.setVisibility(View.INVISIBLE);
            int highlightWidth = UiHelpers.dp(context, 56);
            // The highlight is added first, so the icon and the badge draw on top of it.
            iconFrame.addView(highlight, new FrameLayout.LayoutParams(highlightWidth, UiHelpers.dp(context, 30), Gravity.CENTER));
            ImageView icon = null;
            // icons may be null or shorter than labels; getOrNull returns null past the end, and
            // that tab gets no icon.
            Integer iconRes = icons != null ? (Integer) CollectionsKt.getOrNull(icons, i) : null;
            if (iconRes != null) {
                int iconResId = iconRes.intValue();
                icon = UiHelpers.tintedIcon(context, iconResId, Palette.textMuted, 22);
            }
            if (icon != null) {
                int iconSize = UiHelpers.dp(context, 22);
                iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, UiHelpers.dp(context, 22), Gravity.CENTER));
            }
            TextView badge = UiHelpers.textView(context, "", 10.5f, Palette.textOnAccent, true);
            badge.setGravity(Gravity.CENTER);
            badge.setIncludeFontPadding(false);
            badge.setMinWidth(UiHelpers.dp(context, 18));
            int badgePadding = UiHelpers.dp(context, 4);
            badge.setPadding(badgePadding, 0, UiHelpers.dp(context, 4), 0);
            badge.setBackground(UiHelpers.rounded(context, Palette.danger, 999.0f, null));
            // Gone, so the badge starts hidden and takes no space.
            badge.setVisibility(View.GONE);
            // The badge is anchored at top centre and then shifted 20 dp right, so it sits over
            // the icon's upper right.
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, UiHelpers.dp(context, 18), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = UiHelpers.dp(context, 20);
            iconFrame.addView(badge, badgeParams);
            // The frame holding the highlight and the badge is attached only when an icon exists,
            // so a tab with no icon shows neither.
            if (icon != null) {
                int iconFrameWidth = UiHelpers.dp(context, 64);
                item.addView(iconFrame, new LinearLayout.LayoutParams(iconFrameWidth, UiHelpers.dp(context, 30)));
            }
            TextView label = UiHelpers.textView(context, title, 12.5f, Palette.textMuted, true);
            label.setGravity(Gravity.CENTER);
            // One line only, so a long title cannot make one item taller than the others.
            label.setMaxLines(1);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelParams.topMargin = UiHelpers.dp(context, 2);
            item.addView(label, labelParams);
            this.labelViews.add(label);
            this.iconViews.add(icon);
            this.highlightViews.add(highlight);
            this.badgeViews.add(badge);
            this.itemViews.add(item);
            // Width 0 with weight 1 splits the row equally, so three tabs each take a third.
            row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            i = nextIndex;
        }
        linearLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.root = linearLayout;
    }

    /**
     * Visits every tab. An index outside 0 to size-1 leaves every tab unselected, and onSelect is
     * still called with that index.
     */
    public final void select(int index) {
        Iterator it = this.labelViews.iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = i + 1;
            if (i < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            TextView textView = (TextView) next;
            boolean selected = i == index;
            // The selected tab uses accentDark for its text and icon; every other tab uses
            // textMuted.
            textView.setTextColor(selected ? Palette.accentDark : Palette.textMuted);
            ImageView imageView = (ImageView) this.iconViews.get(i);
            if (imageView != null) {
                imageView.setColorFilter(selected ? Palette.accentDark : Palette.textMuted);
            }
            ((View) this.highlightViews.get(i)).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            ((View) this.itemViews.get(i)).setSelected(selected);
            i = nextIndex;
        }
        // Runs after the visuals are updated, and also when the current tab is selected again.
        this.onSelect.invoke(index);
    }
}
