/*
 * Shows the device check screen by handing the layout's device_rows container to the shared
 * DeviceCheck instance. It does this on creation and again on each resume, so the rows reflect
 * changes made while the user was away from the screen.
 */
package app.exemption;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.DeviceCheck;

public final class DeviceCheckFragment extends Fragment {
    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_device_check, container, false);
        DeviceCheck deviceCheck = DeviceCheck.INSTANCE;
        View findViewById = inflate.findViewById(R.id.device_rows);
        deviceCheck.render((LinearLayout) findViewById);
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        View view = getView();
        // Both null checks cover resuming without a view or without the rows container in the
        // layout; rendering is then skipped.
        if (view != null) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.device_rows);
            if (linearLayout != null) {
                DeviceCheck.INSTANCE.render(linearLayout);
            }
        }
    }
}
