/*
 * No-argument callback that applies one value to an ApprovalsScreen. Kind 0 stores a String as the
 * kind filter, clears the cached approvals and forces a refresh of tab 0; any other kind opens the
 * detail view for a JSONObject request.
 */
package app.approval;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SetValueAction extends Lambda implements Function0 {
    public final int kind;
    public final ApprovalsScreen owner;
    public final Object value;

    public SetValueAction(ApprovalsScreen approvalsScreen, Object value, int kind) {
        super(0);
        this.kind = kind;
        owner = approvalsScreen;
        this.value = value;
    }

    @Override
    public Object invoke() {
        Unit done = Unit.INSTANCE;
        Object value = this.value;
        ApprovalsScreen approvalsScreen = owner;
        switch (kind) {
            case 0:
                approvalsScreen.kindFilter = (String) value;
                // Clearing approvals drops the rows loaded under the previous filter before the
                // forced reload.
                approvalsScreen.approvals = null;
                approvalsScreen.refreshTab(0, true);
                return done;
            default:
                approvalsScreen.showRequestDetail((JSONObject) value);
                return done;
        }
    }
}
