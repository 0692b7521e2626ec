/*
 * Routes clicks on MainActivity's controls by action code. Most codes start another screen or call
 * an activity method. Code 0 builds a popup menu whose items pass through
 * MainPopupMenuItemListener to onOptionsItemSelected, and codes 5 and 6 build single-choice
 * dialogs for language and theme. Those dialogs preselect the current value and hand the choice to
 * separate listeners, so this class only prepares them. The last branch expands or collapses the
 * expandable panel.
 */
package app.capture;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.example.smartdriver.R;
import com.example.smartdriver.HelpCenterActivity;
import com.example.smartdriver.MainActivity;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.map.ZonesMapActivity;
import com.example.smartdriver.shifts.DriverProfileActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.shift.ShiftMetaUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import databinding.ActivityBinding;
import shift.DialogClickListener;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String[] labels;
        int currentIndex;
        int index = 0;
        MainActivity this$0 = this.activity;
        switch (this.action) {
            case 0:
                {
                    int i = MainActivity.INIT_FLAG;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    Intrinsics.checkNotNull(view);
                    // The popup is anchored to the clicked view, which therefore must not be null;
                    // the check above throws otherwise.
                    PopupMenu popupMenu = new PopupMenu(this$0, view, 8388613);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
                    Menu menu2 = popupMenu.getMenu();
                    Intrinsics.checkNotNullExpressionValue(menu2, "getMenu(...)");
                    // The activity's own onPrepareOptionsMenu runs on the popup's menu, so any
                    // changes it makes to items apply before the popup is shown.
                    this$0.onPrepareOptionsMenu(menu2);
                    popupMenu.setOnMenuItemClickListener(new MainPopupMenuItemListener(this$0));
                    popupMenu.show();
                    return;
                }
            case 1:
                {
                    int i2 = MainActivity.INIT_FLAG;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    // Codes 1, 2, 4 and 7 only start another activity from this one, with no
                    // extras.
                    this$0.startActivity(new Intent(this$0, SettingsActivity.class));
                    return;
                }
            case 2:
                {
                    int i3 = MainActivity.INIT_FLAG;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    this$0.startActivity(new Intent(this$0, HelpCenterActivity.class));
                    return;
                }
            case 3:
                {
                    int i4 = MainActivity.INIT_FLAG;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    this$0.handleQuickAction();
                    return;
                }
            case 4:
                {
                    int i5 = MainActivity.INIT_FLAG;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    this$0.startActivity(new Intent(this$0, ZonesMapActivity.class));
                    return;
                }
            case 5:
                {
                    int i6 = MainActivity.INIT_FLAG;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    List<String> list = this$0.languages;
                    // Builds one display label per language code in the activity's list, keeping
                    // list order so dialog positions match the codes.
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                    Iterator<String> it = list.iterator();
                    while (it.hasNext()) {
                        arrayList.add(MainActivity.optionLabel((String) it.next()));
                    }
                    labels = (String[]) arrayList.toArray(new String[0]);
                    currentIndex = list.indexOf(MainActivity.currentLanguage());
                    // indexOf returns -1 when the current language is missing from the list, and
                    // the dialog then preselects the first entry. For example, codes [a, b] with
                    // current b give 1, and with current c they give 0.
                    if (currentIndex < 0) {
                        index = 0;
                    } else {
                        index = currentIndex;
                    }
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this$0);
                    String string = this$0.getString(R.string.language_title);
                    builder.setTitle(string);
                    // The chosen position goes to MainDialogClickListener with code 10. The
                    // negative button has no listener, so it only closes the dialog.
                    builder.setSingleChoiceItems(this$0.buildChoiceItems(labels, index), index, new MainDialogClickListener(this$0, 10));
                    builder.setNegativeButton(17039360, null);
                    builder.show();
                    return;
                }
            case 6:
                {
                    int i7 = MainActivity.INIT_FLAG;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    // Key order must match the label order below, since both share positions; a
                    // stored mode of light, for example, preselects position 1.
                    List keys = CollectionsKt.listOf(new String[]{"dark", "light", "system"});
                    labels = new String[]{this$0.getString(R.string.theme_dark), this$0.getString(R.string.theme_light), this$0.getString(R.string.theme_system)};
                    currentIndex = keys.indexOf(ShiftMetaUtils.getThemeMode(this$0));
                    if (currentIndex >= 0) {
                        index = currentIndex;
                    }
                    MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(this$0);
                    String string2 = this$0.getString(R.string.theme_title);
                    builder2.setTitle(string2);
                    // DialogClickListener gets the keys list together with the activity and
                    // receives the chosen position on click.
                    builder2.setSingleChoiceItems(this$0.buildChoiceItems(labels, index), index, new DialogClickListener(6, this$0, keys));
                    builder2.setNegativeButton(17039360, null);
                    builder2.show();
                    return;
                }
            case 7:
                {
                    int i8 = MainActivity.INIT_FLAG;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    this$0.startActivity(new Intent(this$0, DriverProfileActivity.class));
                    return;
                }
            default:
                {
                    int i9 = MainActivity.INIT_FLAG;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    // A null binding means the view binding was never set, and the branch throws
                    // instead of toggling.
                    ActivityBinding activityBinding = this$0.binding;
                    boolean z = false;
                    if (activityBinding != null) {
                        if (activityBinding.expandablePanel.getVisibility() == 0) {
                            z = true;
                        }
                        ActivityBinding activityBinding2 = this$0.binding;
                        if (activityBinding2 != null) {
                            // The panel's visibility is set to 8 when it currently equals 0, and
                            // to 0 otherwise. onPanelToggled receives !z, which is true exactly
                            // when the visibility was not 0 before the click.
                            activityBinding2.expandablePanel.setVisibility(z ? 8 : 0);
                            MainActivity.onPanelToggled(this$0, !z);
                            return;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }
}
