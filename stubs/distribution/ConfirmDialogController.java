package distribution;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Host of a yes/no dialog shown to the tester; answer completes with the choice.
public class ConfirmDialogController {
    public final Context context;
    public AlertDialog dialog;
    public final TaskCompletionSource<Boolean> answer = new TaskCompletionSource<>();

    public ConfirmDialogController(Context context) {
        this.context = context;
    }
}
