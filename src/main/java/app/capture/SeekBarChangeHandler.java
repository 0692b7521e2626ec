/*
 * Reacts to slider moves on two screens. Kinds 0 and 1 belong to SettingsActivity (overlay font
 * size and transparency), and any other kind to MainActivity's sound volume. onProgressChanged
 * updates the percentage label and applies the value to the preview or to preferences.
 * onStopTrackingTouch matters only for the volume slider, where letting go plays a sample sound.
 * Each branch casts owner to the activity its kind expects, so pairing a kind with the wrong
 * activity throws ClassCastException, and a binding not yet set throws Kotlin's
 * uninitialized-property exception.
 */
package app.capture;

import android.content.SharedPreferences;
import android.media.SoundPool;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.utils.BorderRating;

import app.overlay.FeedbackSounds;
import databinding.ActivityBinding;
import databinding.SettingsBinding;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    /**
     * Typed as the common superclass so one handler type can serve either activity; each branch
     * casts it back.
     */
    public final AppCompatActivity owner;

    public SeekBarChangeHandler(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.kind) {
            case 0: {
                SettingsActivity settingsActivity = (SettingsActivity) this.owner;
                SettingsBinding binding = settingsActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Only the label is set from progress here; the preview scale itself is recomputed
                // by updatePreviewScale.
                binding.fontSizeValue.setText(progress + "%");
                settingsActivity.updatePreviewScale();
                return;
            }
            case 1: {
                SettingsActivity settingsActivity = (SettingsActivity) this.owner;
                SettingsBinding binding = settingsActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.transparencyValue.setText(progress + "%");
                OverlayView overlayView = settingsActivity.previewOverlayView;
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("previewOverlayView");
                    throw null;
                }
                // Progress is divided by 100, so 15, the value the restore-defaults click sets,
                // becomes 0.15.
                overlayView.setPreviewTransparency(progress / 100.0F);
                return;
            }
            default: {
                MainActivity mainActivity = (MainActivity) this.owner;
                ActivityBinding binding = mainActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.volumeValue.setText(progress + "%");
                // Only user drags are persisted; a progress set from code updates the label but
                // leaves sound_volume unchanged.
                if (fromUser) {
                    SharedPreferences sharedPreferences = mainActivity.sharedPreferences;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                    sharedPreferences.edit().putInt("sound_volume", progress).apply();
                }
                return;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing either of the two settings sliders does nothing.
        switch (this.kind) {
            case 0:
            case 1:
                return;
            default: {
                MainActivity mainActivity = (MainActivity) this.owner;
                ActivityBinding binding = mainActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Plays a sample sound at the chosen volume
                if (binding.soundEnabledSwitch.isChecked()) {
                    // A null seekBar is treated as progress 0.
                    int progress = seekBar != null ? seekBar.getProgress() : 0;
                    // The rating is fixed at YELLOW, so the switch below always takes its default
                    // branch and picks sndNeutral.
                    BorderRating rating = BorderRating.YELLOW;
                    float volume = FeedbackSounds.volumeToGain(progress);
                    // A gain of zero or less skips both loading and playback.
                    if (!(volume <= 0.0F)) {
                        try {
                            // FeedbackSounds.loadSounds runs on every release. A sound id of 0 means the sample
                            // is not loaded yet, so nothing plays. Any failure while loading or
                            // playing is swallowed.
                            FeedbackSounds.loadSounds(mainActivity);
                            SoundPool pool = OverlayView.soundPool;
                            if (pool != null) {
                                int soundId;
                                switch (rating) {
                                    case GREEN:
                                        soundId = OverlayView.sndGood;
                                        break;
                                    case RED:
                                        soundId = OverlayView.sndBad;
                                        break;
                                    default:
                                        soundId = OverlayView.sndNeutral;
                                        break;
                                }
                                if (soundId != 0) {
                                    // Plays once (loop 0) at priority 1 and normal rate, with the
                                    // same gain on the left and right channels.
                                    pool.play(soundId, volume, volume, 1, 0, 1.0F);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                return;
            }
        }
    }
}
