/*
 * Forwards each popup menu selection to MainActivity's onOptionsItemSelected, so popup and
 * options-menu items share one handler whose result tells the popup whether the click was
 * consumed.
 */
package app.capture;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.example.smartdriver.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MainPopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public MainPopupMenuItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int i = MainActivity.INIT_FLAG;
        MainActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNull(menuItem);
        return this$0.onOptionsItemSelected(menuItem);
    }
}
