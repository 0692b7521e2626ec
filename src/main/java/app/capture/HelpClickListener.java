package app.capture;

import android.media.SoundPool;
import android.view.View;

import com.example.smartdriver.HelpCenterActivity;
import com.example.smartdriver.overlay.OverlayView;

import app.overlay.FeedbackSounds;

import kotlin.ranges.RangesKt;

/**
 * The help centre's buttons. Kinds 1 to 4 play the offer sounds (good, neutral, priority metric
 * bad, bad) at the saved volume, never quieter than the overlay plays them; kind 0 closes the help.
 */
public final class HelpClickListener implements View.OnClickListener {
    public final HelpCenterActivity activity;
    public final int kind;

    public HelpClickListener(HelpCenterActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            activity.finish();
            return;
        }
        FeedbackSounds.loadSounds(activity);
        SoundPool pool = OverlayView.soundPool;
        if (pool == null) return;
        int soundId = kind == 1 ? OverlayView.sndGood
                : kind == 2 ? OverlayView.sndNeutral
                : kind == 3 ? OverlayView.sndFocusBad
                : OverlayView.sndBad;
        int volume = activity.getSharedPreferences("SmartDriverPrefs", 0).getInt("sound_volume", 70);
        float gain = RangesKt.coerceAtLeast(FeedbackSounds.volumeToGain(volume), 0.35f);
        // An id of 0 is a sound that is not loaded yet.
        if (soundId != 0) {
            pool.play(soundId, gain, gain, 1, 0, 1.0f);
        }
    }
}
