/*
 * Handles a reject tap for one request. It reads the reason from the input field and either shows
 * a prompt in the status view or hands the action code, request id, "reject" and the trimmed
 * reason to ApprovalsScreen.submitDecision.
 */
package app.approval;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class RejectAction extends Lambda implements Function0 {
    public final EditText input;
    public final TextView statusView;
    public final ApprovalsScreen owner;
    public final String action;
    public final long requestId;

    public RejectAction(EditText editText, TextView textView, ApprovalsScreen approvalsScreen, String action, long requestId) {
        super(0);
        input = editText;
        statusView = textView;
        owner = approvalsScreen;
        this.action = action;
        this.requestId = requestId;
    }

    /**
     * A reject needs a non-blank trimmed reason. Otherwise the status view is made visible
     * with a prompt and nothing is submitted. Rejects always send null minutes.
     */
    @Override
    public Object invoke() {
        // The same trimmed text is used for the blank check and for the submit, so leading and
        // trailing whitespace never reaches submitDecision.
        String tReason = StringsKt.trim(input.getText().toString()).toString();
        if (StringsKt.isBlank(tReason)) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("ต้องบอกเหตุผลที่ปฏิเสธ — ไม่งั้นพนักงานจะยื่นใบเดิมซ้ำโดยไม่รู้ว่าต้องแก้อะไร");
        } else {
            owner.submitDecision(action, requestId, "reject", tReason, (Integer) null);
        }
        return Unit.INSTANCE;
    }
}
