package distribution;

import android.content.DialogInterface;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Cancelling a ConfirmDialogController dialog declines.
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final ConfirmDialogController controller;
    public final int kind;

    public DialogCancelListener(ConfirmDialogController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        controller.answer.trySetResult(false);
    }
}
