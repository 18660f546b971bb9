/*
 * Handles two kinds of clicks chosen by action. Case 0 toggles an advanced-settings layout and
 * relabels its button to match, and any other action opens the detail of a request item on the
 * approvals screen. target and extra are cast per action, so their types must match the action
 * used.
 */
package app.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONObject;

import app.approval.ApprovalsScreen;

public final class AdvancedToggleListener implements View.OnClickListener {

    public final int action;
    public final Object target;
    public final Object extra;

    public AdvancedToggleListener(Object target, int action, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                LinearLayout advanced = (LinearLayout) target;
                Button btn = (Button) extra;
                advanced.setVisibility(advanced.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The label is chosen from the visibility just set, so it describes what the next
                // tap will do.
                btn.setText(advanced.getVisibility() == View.VISIBLE
                        ? "ซ่อนการตั้งค่าขั้นสูง"
                        : "ตั้งค่าร้าน LAN / Self-host (ขั้นสูง)");
                break;
            default:
                ApprovalsScreen screen = (ApprovalsScreen) target;
                JSONObject item = (JSONObject) extra;
                screen.showRequestDetail(item);
                break;
        }
    }
}
