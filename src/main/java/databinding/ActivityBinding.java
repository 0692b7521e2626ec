/*
 * Gives the main screen's code direct references to the views of the activity_main layout, so each
 * switch, button and label can be reached without its own lookup. inflate builds the view tree
 * with no parent and wraps it; the private constructor then finds every field in that tree by id,
 * once, so later reads are plain field accesses. The caller owns the returned root and must attach
 * it itself, for example with setContentView, before any of these views show on screen.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.smartdriver.R;

/**
 * View binding of the main screen's layout (activity_main), its views looked up once by id.
 */
public final class ActivityBinding {
    /**
     * The inflated layout's top view and the only field not found by id; nothing in this class
     * attaches it to a window.
     */
    public final LinearLayout root;
    /**
     * findViewById is generic here, so each assignment is an unchecked cast: if the view under
     * this id has another class in the layout, construction fails with ClassCastException, and if
     * the id is absent from the layout the field is simply null.
     */
    public final TextView appTitle;
    public final ProgressBar busyProgress;
    public final Button menuButton;
    public final TextView licenseStatus;
    public final SwitchCompat switchView;
    public final TextView statusText;
    public final LinearLayout listLayout;
    public final LinearLayout uberRow;
    public final SwitchCompat uberSwitch;
    public final LinearLayout boltRow;
    public final SwitchCompat boltSwitch;
    public final TextView captureModeTitle;
    public final TextView captureModeDescription;
    public final SwitchCompat captureModeSwitch;
    public final TextView shiftsTitle;
    public final TextView shiftStatus;
    public final SwitchCompat shiftsSwitch;
    public final TextView panelToggle;
    public final LinearLayout expandablePanel;
    public final TextView soundTitle;
    public final SwitchCompat soundEnabledSwitch;
    public final SeekBar volumeSeekBar;
    public final TextView volumeValue;
    public final TextView pulseEffectTitle;
    public final TextView pulseEffectDescription;
    public final SwitchCompat pulseEffectSwitch;
    public final TextView zonesTitle;
    public final SwitchCompat zonesSwitch;
    public final TextView shareToggle;
    public final Button languageButton;
    public final Button currencyButton;
    public final Button themeButton;
    public final Button profileButton;
    public final LinearLayout footerLayout;
    public final Button settingsButton;
    public final Button helpButton;
    public final Button quickActionButton;
    public final Button zonesButton;

    /**
     * Searches only inside root, so every id must belong to this layout; a view added to the tree
     * after construction is never picked up by these final fields.
     */
    private ActivityBinding(LinearLayout root) {
        this.root = root;
        appTitle = root.findViewById(R.id.appTitle);
        busyProgress = root.findViewById(R.id.busyProgress);
        menuButton = root.findViewById(R.id.menuButton);
        licenseStatus = root.findViewById(R.id.licenseStatus);
        switchView = root.findViewById(R.id.switchView);
        statusText = root.findViewById(R.id.statusText);
        listLayout = root.findViewById(R.id.listLayout);
        uberRow = root.findViewById(R.id.uberRow);
        uberSwitch = root.findViewById(R.id.uberSwitch);
        boltRow = root.findViewById(R.id.boltRow);
        boltSwitch = root.findViewById(R.id.boltSwitch);
        captureModeTitle = root.findViewById(R.id.captureModeTitle);
        captureModeDescription = root.findViewById(R.id.captureModeDescription);
        captureModeSwitch = root.findViewById(R.id.captureModeSwitch);
        shiftsTitle = root.findViewById(R.id.shiftsTitle);
        shiftStatus = root.findViewById(R.id.shiftStatus);
        shiftsSwitch = root.findViewById(R.id.shiftsSwitch);
        panelToggle = root.findViewById(R.id.panelToggle);
        expandablePanel = root.findViewById(R.id.expandablePanel);
        soundTitle = root.findViewById(R.id.soundTitle);
        soundEnabledSwitch = root.findViewById(R.id.soundEnabledSwitch);
        volumeSeekBar = root.findViewById(R.id.volumeSeekBar);
        volumeValue = root.findViewById(R.id.volumeValue);
        pulseEffectTitle = root.findViewById(R.id.pulseEffectTitle);
        pulseEffectDescription = root.findViewById(R.id.pulseEffectDescription);
        pulseEffectSwitch = root.findViewById(R.id.pulseEffectSwitch);
        zonesTitle = root.findViewById(R.id.zonesTitle);
        zonesSwitch = root.findViewById(R.id.zonesSwitch);
        shareToggle = root.findViewById(R.id.shareToggle);
        languageButton = root.findViewById(R.id.languageButton);
        currencyButton = root.findViewById(R.id.currencyButton);
        themeButton = root.findViewById(R.id.themeButton);
        profileButton = root.findViewById(R.id.profileButton);
        footerLayout = root.findViewById(R.id.footerLayout);
        settingsButton = root.findViewById(R.id.settingsButton);
        helpButton = root.findViewById(R.id.helpButton);
        quickActionButton = root.findViewById(R.id.quickActionButton);
        zonesButton = root.findViewById(R.id.zonesButton);
    }

    /**
     * With a null parent and attachToRoot false, the root's own layout_width and layout_height are
     * not turned into LayoutParams until something adds it to a parent.
     */
    public static ActivityBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_main, null, false);
        // The cast requires the top element of activity_main to be a LinearLayout; any other root
        // class throws ClassCastException here, before any lookup runs.
        return new ActivityBinding((LinearLayout) view);
    }
}
