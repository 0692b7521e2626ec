package permission;

import android.content.Context;

/** Something the app needs from the system, shown with its state in the permissions centre. */
public interface PermissionChecker {
    String getTitle();

    boolean isGranted(Context context);
}
