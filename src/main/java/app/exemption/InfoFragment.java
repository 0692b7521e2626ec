/*
 * Inflates the info screen and wires its help button to a click listener built from this fragment,
 * the info_body text view and action code 5.
 */
package app.exemption;

import shift.ActionClickListener2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.example.smartdriver.R;

public final class InfoFragment extends Fragment {
    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_info, container, false);
        // The body text view is looked up once here and passed into the help button's listener.
        final android.widget.TextView textView = (android.widget.TextView) inflate.findViewById(R.id.info_body);
        ((Button) inflate.findViewById(R.id.info_help)).setOnClickListener(new ActionClickListener2(5, this, textView));
        return inflate;
    }
}
