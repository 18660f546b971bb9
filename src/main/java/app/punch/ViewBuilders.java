/*
 * Static factories that build the app's widgets in code: action and text buttons, icon buttons,
 * cards, dividers, labelled rows, chips, letter avatars, info cards and message sections. Sizes
 * are converted through UiHelpers.dp and colours come from Palette. The bordered buttons share
 * createStateBackground for a pressed, enabled and default drawable, and createTextColors for an
 * enabled or muted text colour. Each click callback is wrapped in ActionClickListener together
 * with a different integer per factory. createSection builds its optional button through
 * createTextButton, and createSection$default fills omitted arguments from a bit mask.
 */
package app.punch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.functions.Function0;
import runtime.Support;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ViewBuilders {
  /** Avatar background colours, chosen by the hash of the name. */
  public static final int[] palette = {
    Color.rgb(224, 67, 0),
    Color.rgb(29, 78, 216),
    Color.rgb(21, 128, 61),
    Color.rgb(126, 34, 206),
    Color.rgb(190, 24, 93),
    Color.rgb(15, 118, 110)
  };

  /**
   * Builds a button at least 52dp tall, filled with backgroundColor and with 14dp corners. No
   * stroke is passed, so createStateBackground adds a border only when backgroundColor is one of
   * the four light palette colours. The click is wrapped in ActionClickListener with the value 2.
   */
  public static final TextView createActionButton(
          final int backgroundColor, int textColor, AppCompatActivity activity, String text, final Function0 onClick) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    TextView view = UiHelpers.textView(activity, text, 17.0f, textColor, true);
    view.setGravity(Gravity.CENTER);
    view.setClickable(true);
    view.setMinHeight(UiHelpers.dp(activity, 52));
    view.setPadding(UiHelpers.dp(activity, 16), UiHelpers.dp(activity, 12), UiHelpers.dp(activity, 16), UiHelpers.dp(activity, 12));
    view.setBackground(createStateBackground(activity, backgroundColor, 14.0f, null));
    view.setTextColor(createTextColors(textColor));
    view.setOnClickListener(new ActionClickListener(onClick, 2));
    return view;
  }

  public static final ColorStateList createTextColors(int color) {
    // The enabled entry comes first because ColorStateList uses the first matching state set; the
    // empty set then matches any disabled view, which gets Palette.textMuted.
    return new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, new int[0]}, new int[]{color, Palette.textMuted});
  }

  public static final LinearLayout createCardLayout(AppCompatActivity activity) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    LinearLayout linearLayout = new LinearLayout(activity);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    // The bottom padding of 16dp is larger than the 14dp top padding.
    linearLayout.setPadding(UiHelpers.dp(activity, 16), UiHelpers.dp(activity, 14), UiHelpers.dp(activity, 16), UiHelpers.dp(activity, 16));
    linearLayout.setBackground(UiHelpers.rounded(activity, Palette.white, 16.0f, Palette.divider));
    return linearLayout;
  }

  public static final View createDivider(AppCompatActivity activity) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    View view = new View(activity);
    view.setBackgroundColor(Palette.divider);
    // The divider is 1dp tall and spans the full width with 8dp above and below. Its LinearLayout
    // params mean it expects a LinearLayout parent.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelpers.dp(activity, 1));
    layoutParams.topMargin = UiHelpers.dp(activity, 8);
    layoutParams.bottomMargin = UiHelpers.dp(activity, 8);
    view.setLayoutParams(layoutParams);
    return view;
  }

  /**
   * A lighter, secondary button: white fill with a Palette.border stroke, 12dp corners and a 48dp
   * minimum height. label and onClick must be non-null.
   */
  public static final TextView createTextButton(AppCompatActivity activity, String label, int textColor, Function0 onClick) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    Intrinsics.checkNotNullParameter(label, "label");
    Intrinsics.checkNotNullParameter(onClick, "onClick");
    TextView view = UiHelpers.textView(activity, label, 15.0f, textColor, true);
    view.setGravity(Gravity.CENTER);
    view.setClickable(true);
    view.setMinHeight(UiHelpers.dp(activity, 48));
    view.setPadding(UiHelpers.dp(activity, 14), UiHelpers.dp(activity, 10), UiHelpers.dp(activity, 14), UiHelpers.dp(activity, 10));
    view.setBackground(createStateBackground(activity, Palette.white, 12.0f, Palette.border));
    view.setTextColor(createTextColors(textColor));
    view.setOnClickListener(new ActionClickListener(onClick, 1));
    return view;
  }

  public static final FrameLayout createIconButton(int icon, int tint, final AppCompatActivity activity, final String description, final Function0 onClick) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    FrameLayout frameLayout = new FrameLayout(activity);
    frameLayout.setClickable(true);
    frameLayout.setContentDescription(description);
    // Only the pressed state has a drawable, so the frame has no visible background at rest and
    // shows a neutral oval while pressed.
    StateListDrawable stateListDrawable = new StateListDrawable();
    int[] pressedState = {android.R.attr.state_pressed};
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.OVAL);
    gradientDrawable.setColor(Palette.neutralSoft);
    stateListDrawable.addState(pressedState, gradientDrawable);
    frameLayout.setBackground(stateListDrawable);
    // A 24dp icon is centred inside the 48dp square set below. The square's LinearLayout params
    // assume a LinearLayout parent.
    frameLayout.addView(UiHelpers.tintedIcon(activity, icon, tint, 24), new FrameLayout.LayoutParams(UiHelpers.dp(activity, 24), UiHelpers.dp(activity, 24), Gravity.CENTER));
    frameLayout.setLayoutParams(new LinearLayout.LayoutParams(UiHelpers.dp(activity, 48), UiHelpers.dp(activity, 48)));
    frameLayout.setOnClickListener(new ActionClickListener(onClick, 3));
    return frameLayout;
  }

  public static final TextView createInitialAvatar(AppCompatActivity activity, String name) {
    String upperCase;
    Intrinsics.checkNotNullParameter(activity, "<this>");
    String trimmed;
    // A null name is treated as an empty string after trimming, which leads to the "?" label.
    if (name != null) {
      trimmed = StringsKt.trim(name).toString();
    } else {
      trimmed = null;
    }
    if (trimmed == null) {
      trimmed = "";
    }
    // First character that is neither a leading Thai vowel nor whitespace
    Character initial = null;
    // Example: "bob" gives "B". A name that starts with one of the listed vowels takes the next
    // character instead. An empty name, or one that is all vowels and spaces, leaves initial null.
    for (int index = 0; index < trimmed.length(); index++) {
      char charValue = trimmed.charAt(index);
      if (StringsKt.indexOf("เแโใไ", charValue, 0, false) < 0 && !Character.isWhitespace(charValue) && !Character.isSpaceChar(charValue)) {
        initial = charValue;
        break;
      }
    }
    if (initial != null) {
      // Locale.ROOT keeps the upper-casing the same on every device locale.
      upperCase = String.valueOf(initial.charValue()).toUpperCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
    } else {
      upperCase = "?";
    }
    // The text size is 36 * 0.42 = 15.12, so the letter keeps in step with the 36dp circle set
    // below.
    TextView view = UiHelpers.textView(activity, upperCase, 36 * 0.42f, Palette.textOnAccent, true);
    view.setGravity(Gravity.CENTER);
    view.setIncludeFontPadding(false);
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.OVAL);
    // The colour is keyed on the untrimmed name, so " Ann" and "Ann" share an initial but can get
    // different colours.
    String key = name;
    if (key == null) {
      key = "";
    }
    int[] colors = palette;
    // floorMod keeps the index in 0..5 even for a negative hash. For example, a hash of -7 picks
    // palette[5], and a null name hashes "" to 0 and picks palette[0].
    gradientDrawable.setColor(colors[Math.floorMod(key.hashCode(), colors.length)]);
    view.setBackground(gradientDrawable);
    view.setLayoutParams(new LinearLayout.LayoutParams(UiHelpers.dp(activity, 36), UiHelpers.dp(activity, 36)));
    return view;
  }

  public static final LinearLayout createLabeledRow(int valueColor, AppCompatActivity activity, String label, String value) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    Intrinsics.checkNotNullParameter(value, "value");
    LinearLayout linearLayout = new LinearLayout(activity);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
    linearLayout.setPadding(0, UiHelpers.dp(activity, 5), 0, UiHelpers.dp(activity, 5));
    TextView labelView = UiHelpers.textView(activity, label, 14.0f, Palette.textSecondary, false);
    // Width 0 with weight 1 lets the label take all space the value view leaves, with a 10dp gap
    // before the value. The value view keeps its own width and aligns to the end.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    layoutParams.setMarginEnd(UiHelpers.dp(activity, 10));
    linearLayout.addView(labelView, layoutParams);
    TextView valueView = UiHelpers.textView(activity, value, 15.0f, valueColor, true);
    valueView.setGravity(Gravity.END);
    linearLayout.addView(valueView);
    return linearLayout;
  }

  public static final TextView createChip(AppCompatActivity activity, String text, int color) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    TextView view = UiHelpers.textView(activity, text, 12.5f, color, true);
    view.setPadding(UiHelpers.dp(activity, 10), UiHelpers.dp(activity, 3), UiHelpers.dp(activity, 10), UiHelpers.dp(activity, 4));
    view.setGravity(Gravity.CENTER);
    view.setMaxLines(1);
    // The pill background is a soft tint of the text colour, taken from Palette.softBackgroundFor.
    view.setBackground(UiHelpers.rounded(activity, Palette.softBackgroundFor(color), 999.0f, null));
    return view;
  }

  public static final StateListDrawable createStateBackground(AppCompatActivity activity, int color, float radius, Integer stroke) {
    Integer strokeColor;
    Integer pressedColor;
    Intrinsics.checkNotNullParameter(activity, "<this>");
    // The radius is cut to an int before dp conversion, so 14.5f would act as 14.
    float cornerRadius = UiHelpers.dp(activity, (int) radius);
    // An explicit stroke always wins. Without one, the four light palette colours get a
    // Palette.border outline so they stay visible, and any other colour gets no outline.
    if (stroke == null) {
      if (color == Palette.white || color == Palette.surface || color == Palette.pageBackground || color == Palette.neutralSoft) {
        strokeColor = Palette.border;
      } else {
        strokeColor = null;
      }
    } else {
      strokeColor = stroke;
    }
    int alpha = Color.alpha(color);
    // Other colours press darker: each channel is scaled to 86% and alpha is kept, so
    // rgb(200,100,50) becomes rgb(172,86,43). Light colours press to neutralSoft, or, when the
    // colour already is neutralSoft, to neutralSoft scaled to 94%.
    if (!(color == Palette.white || color == Palette.surface || color == Palette.pageBackground || color == Palette.neutralSoft)) {
      pressedColor = Color.argb(alpha, (int) ((Color.red(color) * 0.86f)), (int) ((Color.green(color) * 0.86f)), (int) ((Color.blue(color) * 0.86f)));
    } else {
      int neutral = Palette.neutralSoft;
      pressedColor = neutral != color ? neutral : Color.argb(Color.alpha(neutral), (int) ((Color.red(neutral) * 0.94f)), (int) ((Color.green(neutral) * 0.94f)), (int) ((Color.blue(neutral) * 0.94f)));
    }
    // StateListDrawable uses the first entry whose states match. The order pressed, enabled, empty
    // gives pressed views the darker fill, enabled views the base colour, and everything else a
    // neutral fill with a divider stroke.
    StateListDrawable stateListDrawable = new StateListDrawable();
    int[] pressedState = {android.R.attr.state_pressed};
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(pressedColor);
    gradientDrawable.setCornerRadius(cornerRadius);
    if (strokeColor != null) {
      gradientDrawable.setStroke(UiHelpers.dp(activity, 1), strokeColor.intValue());
    }
    stateListDrawable.addState(pressedState, gradientDrawable);
    int[] enabledState = {android.R.attr.state_enabled};
    GradientDrawable gradientDrawable2 = new GradientDrawable();
    gradientDrawable2.setColor(color);
    gradientDrawable2.setCornerRadius(cornerRadius);
    if (strokeColor != null) {
      gradientDrawable2.setStroke(UiHelpers.dp(activity, 1), strokeColor.intValue());
    }
    stateListDrawable.addState(enabledState, gradientDrawable2);
    int[] defaultState = new int[0];
    int disabledColor = Palette.neutralSoft;
    Integer disabledStroke = Palette.divider;
    GradientDrawable gradientDrawable3 = new GradientDrawable();
    gradientDrawable3.setColor(disabledColor);
    gradientDrawable3.setCornerRadius(cornerRadius);
    if (disabledStroke != null) {
      gradientDrawable3.setStroke(UiHelpers.dp(activity, 1), disabledStroke.intValue());
    }
    stateListDrawable.addState(defaultState, gradientDrawable3);
    return stateListDrawable;
  }

  public static final TextView createHeading(AppCompatActivity activity, String text) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    TextView view = UiHelpers.textView(activity, text, 16.0f, Palette.textPrimary, true);
    // Only bottom padding is added, 8dp, which separates the heading from what follows.
    view.setPadding(0, 0, 0, UiHelpers.dp(activity, 8));
    return view;
  }

  /**
   * Limits the view to one line and cuts overflow with a trailing ellipsis.
   */
  public static final void ellipsizeSingleLine(TextView textView) {
    textView.setMaxLines(1);
    textView.setEllipsize(TextUtils.TruncateAt.END);
  }

  public static final LinearLayout.LayoutParams createTopMarginParams(AppCompatActivity activity, int margin) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // margin is given in dp and converted here. The params fill the parent's width and wrap their
    // height.
    layoutParams.topMargin = UiHelpers.dp(activity, margin);
    return layoutParams;
  }

  /**
   * Each view gets width 0 and weight 1, so all children share the row's width equally. Every
   * child after the first gets an 8dp start margin: three views get margins 0, 8 and 8. An empty
   * array returns an empty row.
   */
  public static final LinearLayout createHorizontalRow(AppCompatActivity activity, View... views) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    LinearLayout linearLayout = new LinearLayout(activity);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    int length = views.length;
    int i = 0;
    int position = 0;
    while (i < length) {
      View view = views[i];
      final int indexAndInc = position + 1;
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
      if (position > 0) {
        layoutParams.setMarginStart(UiHelpers.dp(activity, 8));
      }
      linearLayout.addView(view, layoutParams);
      i++;
      position = indexAndInc;
    }
    return linearLayout;
  }

  public static final LinearLayout createInfoCard(int color, AppCompatActivity activity, final String value, String caption) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    Intrinsics.checkNotNullParameter(value, "value");
    LinearLayout linearLayout = new LinearLayout(activity);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setPadding(UiHelpers.dp(activity, 12), UiHelpers.dp(activity, 10), UiHelpers.dp(activity, 12), UiHelpers.dp(activity, 10));
    // Palette.textPrimary is given the plain surface colour; any other colour gets its soft tint.
    linearLayout.setBackground(UiHelpers.rounded(activity, color == Palette.textPrimary ? Palette.surface : Palette.softBackgroundFor(color), 12.0f, null));
    TextView textView = new TextView(activity);
    textView.setText(value);
    textView.setTextSize(18.0f);
    textView.setTextColor(color);
    Context context = textView.getContext();
    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
    // The value text is built directly instead of through UiHelpers.textView. The fonts are set up
    // first, and Support.boldTypeface is used when present; otherwise the current typeface is
    // switched to its bold style.
    Support.initFonts(context);
    Typeface typeface = Support.boldTypeface;
    if (typeface != null) {
      textView.setTypeface(typeface);
    } else {
      textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }
    linearLayout.addView(textView);
    TextView captionView = UiHelpers.textView(activity, caption, 12.5f, Palette.textSecondary, false);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // The caption sits 1dp below the value in secondary text colour.
    layoutParams.topMargin = UiHelpers.dp(activity, 1);
    linearLayout.addView(captionView, layoutParams);
    return linearLayout;
  }

  public static final LinearLayout createSection(AppCompatActivity activity, String text, int color, Pair action, Integer icon) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    LinearLayout linearLayout = new LinearLayout(activity);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    linearLayout.setPadding(UiHelpers.dp(activity, 16), UiHelpers.dp(activity, 20), UiHelpers.dp(activity, 16), UiHelpers.dp(activity, 20));
    // With an icon, a 52dp soft-tinted circle holding a 26dp icon is added above the text with a
    // 10dp gap. A textSecondary colour tints the icon with textMuted instead.
    if (icon != null) {
      int intValue = icon.intValue();
      FrameLayout frameLayout = new FrameLayout(activity);
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.OVAL);
      gradientDrawable.setColor(Palette.softBackgroundFor(color));
      frameLayout.setBackground(gradientDrawable);
      int iconTint = color == Palette.textSecondary ? Palette.textMuted : color;
      frameLayout.addView(UiHelpers.tintedIcon(activity, intValue, iconTint, 26), new FrameLayout.LayoutParams(UiHelpers.dp(activity, 26), UiHelpers.dp(activity, 26), Gravity.CENTER));
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiHelpers.dp(activity, 52), UiHelpers.dp(activity, 52));
      layoutParams.bottomMargin = UiHelpers.dp(activity, 10);
      linearLayout.addView(frameLayout, layoutParams);
    }
    TextView view = UiHelpers.textView(activity, text, 14.5f, color, false);
    view.setGravity(Gravity.CENTER);
    linearLayout.addView(view);
    // The action pair must hold a String label first and a Function0 second; other types fail the
    // casts.
    if (action != null) {
      String label = (String) action.getFirst();
      Function0 onClick = (Function0) action.getSecond();
      // The button uses textPrimary whatever colour the section text has, and it sits 12dp below
      // the text.
      TextView createTextButton = createTextButton(activity, label, Palette.textPrimary, onClick);
      LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams2.topMargin = UiHelpers.dp(activity, 12);
      linearLayout.addView(createTextButton, layoutParams2);
    }
    return linearLayout;
  }

  /**
   * Bit 2 of mask sets color to textSecondary and bit 8 sets icon to null; no other bits are
   * checked. The action is always null here, so sections built this way have no button. Example:
   * mask 10 applies both defaults.
   */
  public static LinearLayout createSection$default(AppCompatActivity activity, String text, int color, Integer icon, int mask) {
    if ((mask & 2) != 0) {
      color = Palette.textSecondary;
    }
    if ((mask & 8) != 0) {
      icon = null;
    }
    return createSection(activity, text, color, (Pair) null, icon);
  }

  /**
   * Has a minimum size of 48x48dp. Only the pressed state has a drawable, so the button is
   * transparent at rest and shows a rounded neutral fill while pressed. The click is wrapped with
   * the value 5.
   */
  public static final TextView createMinTouchButton(AppCompatActivity activity, String text, int color, Function0 onClick) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    TextView view = UiHelpers.textView(activity, text, 15.0f, color, true);
    view.setGravity(Gravity.CENTER);
    view.setClickable(true);
    view.setMinHeight(UiHelpers.dp(activity, 48));
    view.setMinWidth(UiHelpers.dp(activity, 48));
    view.setPadding(UiHelpers.dp(activity, 12), UiHelpers.dp(activity, 10), UiHelpers.dp(activity, 12), UiHelpers.dp(activity, 10));
    StateListDrawable stateListDrawable = new StateListDrawable();
    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiHelpers.rounded(activity, Palette.neutralSoft, 12.0f, null));
    view.setBackground(stateListDrawable);
    view.setTextColor(createTextColors(color));
    view.setOnClickListener(new ActionClickListener(onClick, 5));
    return view;
  }
}
