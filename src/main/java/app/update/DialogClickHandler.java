/*
 * Click listener for a two-button dialog: it stores the user's automatic update check choice and
 * then runs a follow-up callback, with variant selecting which value is stored.
 */
package app.update;

import android.content.DialogInterface;

import app.capture.MainCallbackAction;

import com.example.smartdriver.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int variant;
    public final MainActivity activity;
    public final MainCallbackAction callback;

    public DialogClickHandler(MainActivity mainActivity, MainCallbackAction mainCallbackAction, int i) {
        this.variant = i;
        this.activity = mainActivity;
        this.callback = mainCallbackAction;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.variant) {
            // Variant 0 turns the automatic check on; the preference is written before the
            // callback, so the write has happened by the time the callback runs.
            case 0:
                MainActivity mainActivity = this.activity;
                MainCallbackAction mainCallbackAction = this.callback;
                UpdatePrefs.setAutoCheckEnabled(mainActivity, true);
                mainCallbackAction.invoke();
                break;
            // Every variant other than 0 turns the check off, also before running the callback.
            default:
                MainActivity mainActivity2 = this.activity;
                MainCallbackAction mainCallbackAction2 = this.callback;
                UpdatePrefs.setAutoCheckEnabled(mainActivity2, false);
                mainCallbackAction2.invoke();
                break;
        }
    }
}
