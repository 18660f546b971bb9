package app.punch;

import android.content.Context;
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

/**
 * Bottom tab strip: a divider above a row of equal-width items, one per label. The five per-item
 * lists are filled in step, so index i means the same tab in each.
 */
public final class TabBar {
    public final List labels;
    public final List icons;
    public final kotlin.jvm.functions.Function1<? super Integer, ?> onSelect;
    public final ArrayList labelViews;
    public final ArrayList iconViews;
    public final ArrayList highlightViews;
    public final ArrayList badgeViews;
    public final ArrayList itemViews;
    public final LinearLayout root;

    /**
     * A null icons list gives text-only tabs.
     */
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
        Context context2 = linearLayout.getContext();
        View divider = new View(context2);
        divider.setBackgroundColor(Palette.divider);
        Context context3 = linearLayout.getContext();
        Intrinsics.checkNotNullExpressionValue(context3, "getContext(...)");
        linearLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelpers.dp(context3, 1)));
        Context context4 = linearLayout.getContext();
        LinearLayout row = new LinearLayout(context4);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int i = 0;
        for (Object obj : labels) {
            int i2 = i + 1;
            // Throws only when the running index wraps negative past Integer.MAX_VALUE items.
            if (i < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            String title = (String) obj;
            Context context5 = linearLayout.getContext();
            LinearLayout item = new LinearLayout(context5);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setClickable(true);
            item.setContentDescription(title);
            Context context6 = item.getContext();
            Intrinsics.checkNotNullExpressionValue(context6, "getContext(...)");
            item.setMinimumHeight(UiHelpers.dp(context6, 64));
            Context context7 = item.getContext();
            Intrinsics.checkNotNullExpressionValue(context7, "getContext(...)");
            int paddingTop = UiHelpers.dp(context7, 8);
            Context context8 = item.getContext();
            Intrinsics.checkNotNullExpressionValue(context8, "getContext(...)");
            item.setPadding(0, paddingTop, 0, UiHelpers.dp(context8, 8));
            // Each listener captures its own i, so later changes to the loop counter do not affect
            // it.
            item.setOnClickListener(new TabClickListener(this, i));
            Context context9 = linearLayout.getContext();
            FrameLayout iconFrame = new FrameLayout(context9);
            Context context10 = linearLayout.getContext();
            View highlight = new View(context10);
            Context context11 = highlight.getContext();
            Intrinsics.checkNotNullExpressionValue(context11, "getContext(...)");
            highlight.setBackground(UiHelpers.rounded(context11, Palette.accentSoft, 999.0f, null));
            // Invisible, not gone: the highlight keeps its space, so selecting a tab does not
            // shift the layout.
            highlight.setVisibility(View.INVISIBLE);
            Context context12 = linearLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context12, "getContext(...)");
            int highlightWidth = UiHelpers.dp(context12, 56);
            Context context13 = linearLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context13, "getContext(...)");
            iconFrame.addView(highlight, new FrameLayout.LayoutParams(highlightWidth, UiHelpers.dp(context13, 30), Gravity.CENTER));
            // Stays null without an icon resource. The null is still stored in iconViews to keep
            // indexes aligned.
            ImageView icon = null;
            Integer iconRes = icons != null ? (Integer) CollectionsKt.getOrNull(icons, i) : null;
            if (iconRes != null) {
                int iconResId = iconRes.intValue();
                Context context14 = linearLayout.getContext();
                Intrinsics.checkNotNullExpressionValue(context14, "getContext(...)");
                icon = UiHelpers.tintedIcon(context14, iconResId, Palette.textMuted, 22);
            }
            if (icon != null) {
                Context context15 = linearLayout.getContext();
                Intrinsics.checkNotNullExpressionValue(context15, "getContext(...)");
                int iconSize = UiHelpers.dp(context15, 22);
                Context context16 = linearLayout.getContext();
                Intrinsics.checkNotNullExpressionValue(context16, "getContext(...)");
                iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, UiHelpers.dp(context16, 22), Gravity.CENTER));
            }
            Context context17 = linearLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context17, "getContext(...)");
            TextView badge = UiHelpers.textView(context17, "", 10.5f, Palette.textOnAccent, true);
            badge.setGravity(Gravity.CENTER);
            badge.setIncludeFontPadding(false);
            Context context18 = badge.getContext();
            Intrinsics.checkNotNullExpressionValue(context18, "getContext(...)");
            badge.setMinWidth(UiHelpers.dp(context18, 18));
            Context context19 = badge.getContext();
            Intrinsics.checkNotNullExpressionValue(context19, "getContext(...)");
            int badgePadding = UiHelpers.dp(context19, 4);
            Context context20 = badge.getContext();
            Intrinsics.checkNotNullExpressionValue(context20, "getContext(...)");
            badge.setPadding(badgePadding, 0, UiHelpers.dp(context20, 4), 0);
            Context context21 = badge.getContext();
            Intrinsics.checkNotNullExpressionValue(context21, "getContext(...)");
            badge.setBackground(UiHelpers.rounded(context21, Palette.danger, 999.0f, null));
            // Gone, so the badge starts hidden and takes no space.
            badge.setVisibility(View.GONE);
            Context context22 = linearLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context22, "getContext(...)");
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, UiHelpers.dp(context22, 18), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            Context context23 = linearLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context23, "getContext(...)");
            badgeParams.leftMargin = UiHelpers.dp(context23, 20);
            iconFrame.addView(badge, badgeParams);
            // The frame holding the highlight and badge is attached only when an icon exists, so
            // text-only tabs show neither.
            if (icon != null) {
                Context context24 = linearLayout.getContext();
                Intrinsics.checkNotNullExpressionValue(context24, "getContext(...)");
                int iconFrameWidth = UiHelpers.dp(context24, 64);
                Context context25 = linearLayout.getContext();
                Intrinsics.checkNotNullExpressionValue(context25, "getContext(...)");
                item.addView(iconFrame, new LinearLayout.LayoutParams(iconFrameWidth, UiHelpers.dp(context25, 30)));
            }
            Context context26 = linearLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context26, "getContext(...)");
            TextView label = UiHelpers.textView(context26, title, 12.5f, Palette.textMuted, true);
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(1);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Context context27 = linearLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context27, "getContext(...)");
            labelParams.topMargin = UiHelpers.dp(context27, 2);
            item.addView(label, labelParams);
            this.labelViews.add(label);
            this.iconViews.add(icon);
            this.highlightViews.add(highlight);
            this.badgeViews.add(badge);
            this.itemViews.add(item);
            // Width 0 with weight 1 splits the row equally among all items.
            row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            i = i2;
        }
        linearLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.root = linearLayout;
    }

    /**
     * Marks index as selected and resets every other tab. onSelect is called even when index is
     * already selected or matches no tab, in which case none is highlighted.
     */
    public final void select(int index) {
        Iterator it = this.labelViews.iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int i2 = i + 1;
            if (i < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            TextView textView = (TextView) next;
            boolean selected = i == index;
            textView.setTextColor(selected ? Palette.accentDark : Palette.textMuted);
            ImageView imageView = (ImageView) this.iconViews.get(i);
            // Null for tabs built without an icon.
            if (imageView != null) {
                imageView.setColorFilter(selected ? Palette.accentDark : Palette.textMuted);
            }
            ((View) this.highlightViews.get(i)).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            ((View) this.itemViews.get(i)).setSelected(selected);
            i = i2;
        }
        // Runs after the views are updated, so the callback sees the new selection state.
        this.onSelect.invoke(index);
    }
}
