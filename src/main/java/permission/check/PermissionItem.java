package permission.check;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** A permission with the action that asks for it or opens its settings screen. */
public final class PermissionItem extends PermissionCheck {
    public final Function0<Unit> action;

    public PermissionItem(String title, Function1<Context, Boolean> check, Function0<Unit> action) {
        super(title, check);
        this.action = action;
    }
}
