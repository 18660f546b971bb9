/*
 * Builds a 48dp avatar in a FrameLayout: a coloured circle showing one initial, with an ImageView
 * stacked on top. bind sets the initial and, when a new non-blank name is given, hides the image
 * and launches an ImageLoadTask in the activity's lifecycle scope. currentUrl holds the name last
 * requested, so binding a name whose image is already visible does nothing. A static LruCache of
 * four entries is shared by every instance.
 */
package app.punch;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ThumbnailHolder {
    /**
     * It is static, so every holder shares it. LruCache's default sizeOf counts entries, so at
     * most four are kept.
     */
    public static final LruCache CACHE = new LruCache(4);
    public String currentUrl;
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final ApiClient api;
    public final int sizePx;
    public final TextView label;
    public final ImageView image;
    public final FrameLayout container;

    public ThumbnailHolder(androidx.appcompat.app.AppCompatActivity activity, ApiClient api) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(api, "api");
        this.activity = activity;
        this.api = api;
        // Converts 48 density-independent pixels to pixels; both child views use this size.
        this.sizePx = UiHelpers.dp(activity, 48);
        // The text size is 44% of the 48 circle size, which is 21.12.
        TextView initialsLabel = UiHelpers.textView(activity, "", 48 * 0.44f, Color.WHITE, true);
        initialsLabel.setGravity(Gravity.CENTER);
        GradientDrawable circleBackground = new GradientDrawable();
        circleBackground.setShape(GradientDrawable.OVAL);
        circleBackground.setColor(Palette.accent);
        initialsLabel.setBackground(circleBackground);
        this.label = initialsLabel;
        ImageView thumbnailImage = new ImageView(activity);
        // Gone, so the initials circle shows until an image is displayed.
        thumbnailImage.setVisibility(View.GONE);
        thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.image = thumbnailImage;
        FrameLayout container = new FrameLayout(activity);
        container.addView(initialsLabel, new FrameLayout.LayoutParams(sizePx, sizePx));
        // The image is added second, so it draws over the initials whenever it is visible.
        container.addView(thumbnailImage, new FrameLayout.LayoutParams(sizePx, sizePx));
        this.container = container;
    }

    public final void bind(String initialsText, String name) {
        if (initialsText == null) {
            initialsText = "?";
        }
        // Keeps the first character after trimming, so "  ab" gives "a". A null or blank value
        // shows "?" instead.
        String initial = StringsKt.take(StringsKt.trim(initialsText).toString(), 1);
        if (StringsKt.isBlank(initial)) {
            initial = "?";
        }
        label.setText(initial);
        // A null or whitespace-only name counts as absent.
        String thumbName = null;
        if (name != null) {
            String trimmedName = StringsKt.trim(name).toString();
            if (trimmedName.length() > 0) {
                thumbName = trimmedName;
            }
        }
        if (thumbName == null) {
            // Clearing currentUrl means that a later bind with any name starts a fresh load.
            currentUrl = null;
            image.setImageDrawable(null);
            image.setVisibility(View.GONE);
            return;
        }
        // the same image is already showing
        if (Intrinsics.areEqual(thumbName, currentUrl) && image.getVisibility() == View.VISIBLE) {
            return;
        }
        // A matching name whose image is still hidden starts another load. The
        // image is hidden meanwhile, so the old picture never sits under new initials.
        currentUrl = thumbName;
        image.setVisibility(View.GONE);
        ImageLoadTask task = new ImageLoadTask(this, thumbName);
        // The load runs in the activity's lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> task.run(c));
    }
}
