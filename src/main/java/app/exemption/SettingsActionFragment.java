/*
 * Inflates the settings action layout and gives its logout button an ActionClickListener built
 * from this fragment and the fixed value 11, so what a click does is decided inside that listener,
 * not here.
 */
package app.exemption;

import shift.ActionClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.smartdriver.R;

/**
 * Fragment amb un botó d'acció.
 */
public final class SettingsActionFragment extends Fragment {

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                   @Nullable Bundle state) {
        View root = inflater.inflate(R.layout.fragment_settings_action, parent, false);

        Button logoutButton = root.findViewById(R.id.logoutButton);
        // The listener keeps a reference to this fragment for as long as the button holds the
        // listener.
        logoutButton.setOnClickListener(new ActionClickListener(this, 11));

        return root;
    }
}
