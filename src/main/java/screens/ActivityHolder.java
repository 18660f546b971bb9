package screens;

import android.app.Activity;

/**
 * The app's own holder of an activity that a dialog button closes (DialogClickHandler's default
 * kind reads its activity and finishes it).
 */
public class ActivityHolder {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
