/*
 * Inflates the intro screen and attaches a click listener to its next button, built from this
 * fragment and action code 9; the fragment keeps no state of its own.
 */
package app.exemption;

import shift.ActionClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.smartdriver.R;

public final class IntroFragment extends Fragment {
    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_intro, container, false);
        inflate.findViewById(R.id.intro_next).setOnClickListener(new ActionClickListener(this, 9));
        return inflate;
    }
}
