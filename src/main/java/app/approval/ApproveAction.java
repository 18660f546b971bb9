/*
 * Handles an approve tap on one request. It reads the minutes typed into the field held by the
 * shared ref. For reason "ot" it refuses to submit unless minutes is a positive number, and shows
 * a prompt in the status view instead. Otherwise it passes the reason, request id, the trimmed
 * note from the second field and the parsed minutes, which may be null, to
 * ApprovalsScreen.submitDecision.
 */
package app.approval;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ApproveAction extends Lambda implements Function0 {
    /**
     * The field is read from the ref at invoke time, so it may be set or replaced after this
     * action is built; a null element gives null minutes.
     */
    public final Ref.ObjectRef holder;
    public final String reason;
    public final TextView view;
    public final ApprovalsScreen owner;
    public final long requestId;
    public final EditText input;

    public ApproveAction(Ref.ObjectRef holder, String reason, TextView textView, ApprovalsScreen approvalsScreen, long requestId, EditText editText) {
        super(0);
        this.holder = holder;
        this.reason = reason;
        view = textView;
        owner = approvalsScreen;
        this.requestId = requestId;
        input = editText;
    }

    @Override
    public Object invoke() {
        EditText editText = (EditText) holder.element;
        // Parses the trimmed text as a base-10 int; stays null on bad input or overflow.
        Integer minutes = editText != null ? StringsKt.toIntOrNull(StringsKt.trim(editText.getText().toString()).toString()) : null;
        // Only the "ot" reason needs minutes. Input such as "0", "-5", "abc" or an empty field
        // ends up here; other reasons submit even with null minutes.
        if (Intrinsics.areEqual(reason, "ot") && (minutes == null || minutes.intValue() <= 0)) {
            view.setVisibility(View.VISIBLE);
            view.setText("ใส่จำนวนนาทีที่อนุมัติก่อน (ถ้าไม่อนุมัติเลย ให้กดปฏิเสธพร้อมเหตุผล)");
        } else {
            owner.submitDecision(reason, requestId, "approve", StringsKt.trim(input.getText().toString()).toString(), minutes);
        }
        return Unit.INSTANCE;
    }
}
