/*
 * Dialog button listener whose kind code picks both the action and how target is cast. Kind 0
 * calls the screen's onDisconnect callback, kind 1 runs a root re-render through ActionRunner, and
 * any other kind finishes the activity held by an ActivityHolder. The which argument is ignored,
 * so the listener acts the same for any button it is attached to.
 */
package app.approval;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import screens.ActivityHolder;
import ui.ActionRunner;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0: {
                ApprovalsScreen screen = (ApprovalsScreen) target;
                screen.deps.onDisconnect.invoke();
                break;
            }
            case 1: {
                ApprovalsScreen screen = (ApprovalsScreen) target;
                AppCompatActivity context = screen.context;
                ActionRunner.run(context, screen.repository, new DeferredAction(screen, 0));
                break;
            }
            default: {
                ActivityHolder holder = (ActivityHolder) target;
                holder.activity.finish();
                break;
            }
        }
    }
}
