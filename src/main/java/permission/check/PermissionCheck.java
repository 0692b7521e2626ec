package permission.check;

import android.content.Context;

import kotlin.jvm.functions.Function1;

import permission.PermissionChecker;

/** A requirement shown with its state only, as nothing in the app can ask for it. */
public class PermissionCheck implements PermissionChecker {
    public final String title;
    public final Function1<Context, Boolean> check;

    public PermissionCheck(String title, Function1<Context, Boolean> check) {
        this.title = title;
        this.check = check;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final boolean isGranted(Context context) {
        return check.invoke(context);
    }
}
