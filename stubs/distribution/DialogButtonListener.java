package distribution;

import android.content.DialogInterface;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Buttons of a ConfirmDialogController dialog: kinds 0 and 2 confirm, 1 and 3 decline.
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final ConfirmDialogController controller;
    public final int kind;

    public DialogButtonListener(ConfirmDialogController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.answer.trySetResult(kind % 2 == 0);
    }
}
