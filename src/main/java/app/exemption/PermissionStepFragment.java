/*
 * Base screen for one permission step. Subclasses give the title, description, granted check and
 * settings action, plus an optional extra button. This class inflates the shared layout, fills it
 * and keeps the status line current. The status is set once after inflation without animation and
 * refreshed with a fade on each resume, so returning from system settings shows the new state.
 */
package app.exemption;

import shift.ActionClickListener2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.smartdriver.R;
import com.example.smartdriver.history.HistoryActionClickListener;

import kotlin.Pair;

public abstract class PermissionStepFragment extends Fragment {

    /**
     * Null until onCreateView runs; updateStatus relies on this to do nothing before the view
     * exists.
     */
    public TextView statusText;

    public abstract String getDescription();

    public abstract String getTitle();

    public abstract boolean isGranted();

    public abstract void openSettings();

    /**
     * Reads isGranted first, then swaps the text and color between granted and missing. With
     * animate true, the line fades from alpha 0 to 1 over 180 ms.
     */
    public final void updateStatus(boolean animate) {
        boolean granted = isGranted();
        TextView textView;
        if ((textView = this.statusText) == null) {
            return;
        }
        textView.setText(getString(granted 
            ? R.string.permission_granted 
            : R.string.permission_missing
        ));
        textView.setTextColor(ContextCompat.getColor(
            requireContext(), 
            granted 
                ? R.color.sd_primary 
                : R.color.sd_text_secondary
        ));
        if (animate) {
            textView.setAlpha(0.0f);
            textView.animate().alpha(1.0f).setDuration(180L).start();
        }
    }

    public Pair getExtraAction() {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_permission_step, container, false);
        View findViewById = inflate.findViewById(R.id.listItemTitle);

        ((TextView) findViewById).setText(getTitle());
        ((TextView) inflate.findViewById(R.id.listItemDescription)).setText(getDescription());

        this.statusText = inflate.findViewById(R.id.history_accept_status);

        inflate.findViewById(R.id.history_close_button)
                .setOnClickListener(new ActionClickListener2(4, this, inflate));

        Button button = (Button) inflate.findViewById(R.id.history_accept_button);
        // A null pair hides the extra button with GONE; otherwise its first value is the label and
        // the whole pair goes to the click listener.
        Pair action = getExtraAction();
        
        if (action != null) {
            button.setVisibility(View.VISIBLE);
            button.setText((CharSequence) action.getFirst());
            button.setOnClickListener(new HistoryActionClickListener(action, inflate, this, 2));
        } else {
            button.setVisibility(View.GONE);
        }
        
        updateStatus(false);
        return inflate;
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateStatus(true);
    }
}
