/*
 * View click listener for ApprovalsScreen: kind 0 shows the account info, and any other kind
 * removes the overlay.
 */
package app.approval;

import android.view.View;

public final class OnClickHandler implements View.OnClickListener {
    public final int kind;
    public final ApprovalsScreen owner;

    public OnClickHandler(ApprovalsScreen approvalsScreen, int kind) {
        this.kind = kind;
        owner = approvalsScreen;
    }

    @Override
    public void onClick(View view) {
        if (kind != 0) {
            owner.removeOverlay();
        } else {
            owner.showAccountInfo();
        }
    }
}
