package app.approval;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class ApproveAction extends Lambda implements Function0 {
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
        // The minutes field may be absent, and then minutes stays null.
        EditText editText = (EditText) holder.element;
        Integer minutes = null;
        // Parses the trimmed text as a base-10 int; stays null on bad input or overflow.
        parse: {
            if (editText != null) {
                Editable text = editText.getText();
                if (text != null) {
                    String s = text.toString();
                    if (s != null) {
                        String tText = StringsKt.trim(s).toString();
                        if (tText != null) {
                            CharsKt.checkRadix(10);
                            int length = tText.length();
                            if (length != 0) {
                                char firstChar = tText.charAt(0);
                                int index = 1;
                                // Digits build up as a negative number so that Integer.MIN_VALUE
                                // fits: "-2147483648" parses, and positives are bounded at
                                // -MAX_VALUE.
                                int limit = -Integer.MAX_VALUE;
                                boolean negative;
                                // A leading char below '0' can only be a sign. A lone sign or any
                                // other char gives null.
                                if (firstChar < '0') {
                                    if (length == 1) {
                                        break parse;
                                    }
                                    if (firstChar == '-') {
                                        limit = Integer.MIN_VALUE;
                                        negative = true;
                                    } else {
                                        if (firstChar != '+') {
                                            break parse;
                                        }
                                        negative = false;
                                    }
                                } else {
                                    negative = false;
                                    index = 0;
                                }
                                int result = 0;
                                // Integer.MIN_VALUE / 36 is a cheap first bound. The first time
                                // result drops below it, the exact bound limit / 10 replaces it.
                                // Dropping below again means overflow.
                                int limitBeforeMultiply = -59652323;
                                while (true) {
                                    if (index >= length) {
                                        // The value was built negative, so it is flipped back for
                                        // non-negative input.
                                        minutes = negative ? Integer.valueOf(result) : Integer.valueOf(-result);
                                        break;
                                    }
                                    // Character.digit also accepts other Unicode decimal digits,
                                    // such as Thai ones.
                                    int digit = Character.digit((int) tText.charAt(index), 10);
                                    if (digit < 0) {
                                        break;
                                    }
                                    if (result < limitBeforeMultiply) {
                                        if (limitBeforeMultiply != -59652323) {
                                            break;
                                        }
                                        limitBeforeMultiply = limit / 10;
                                        if (result < limitBeforeMultiply) {
                                            break;
                                        }
                                    }
                                    int shifted = result * 10;
                                    // Example: for "2147483648" the last step gives -2147483640,
                                    // which is below -2147483647 + 8, so the result is null.
                                    // "2147483647" passes.
                                    if (shifted < limit + digit) {
                                        break;
                                    }
                                    result = shifted - digit;
                                    index++;
                                }
                            }
                        }
                    }
                }
            }
        }
        // "ot" approvals need a positive minute count, and the view shows a prompt otherwise.
        // Other reasons may send null minutes.
        if (Intrinsics.areEqual(reason, "ot") && (minutes == null || minutes.intValue() <= 0)) {
            view.setVisibility(View.VISIBLE);
            view.setText("ใส่จำนวนนาทีที่อนุมัติก่อน (ถ้าไม่อนุมัติเลย ให้กดปฏิเสธพร้อมเหตุผล)");
        } else {
            // The trimmed note is sent even when empty.
            owner.submitDecision(reason, requestId, "approve", StringsKt.trim(input.getText().toString()).toString(), minutes);
        }
        return Unit.INSTANCE;
    }
}
