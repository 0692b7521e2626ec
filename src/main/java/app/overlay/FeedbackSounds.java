/*
 * Plays a short sound that reflects an offer evaluation. The SoundPool and its sound ids live in
 * static fields of OverlayView and are created lazily on first use. playFeedbackForVolume turns
 * the saved volume setting into a gain and passes it to playFeedback. playFeedback then picks one
 * of four sounds from the combined border rating and the focus rating.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.example.smartdriver.R;
import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.utils.BorderRating;
import com.example.smartdriver.utils.EvaluationResult;
import com.example.smartdriver.utils.IndividualRating;
import com.example.smartdriver.utils.OfferEvaluator;
import com.example.smartdriver.utils.PriorityMetric;

import kotlin.jvm.internal.Intrinsics;
import app.capture.SettingsPrefs;
import kotlin.ranges.RangesKt;

public final class FeedbackSounds {
    public static void loadSounds(Context context) {
        // The pool is built once and reused; the null check on OverlayView.soundPool makes later
        // calls return at once.
        if (OverlayView.soundPool != null) return;
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        SoundPool p = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attrs).build();
        Context app = context.getApplicationContext();
        OverlayView.sndGood = p.load(app, R.raw.feedback_good_pitch, 1);
        OverlayView.sndBad = p.load(app, R.raw.feedback_bad_pitch, 1);
        OverlayView.sndNeutral = p.load(app, R.raw.feedback_neutral_pitch, 1);
        OverlayView.sndFocusBad = p.load(app, R.raw.feedback_focus_bad_pitch, 1);
        // The pool is stored only after all four loads have been issued, so a non-null pool has
        // its sound ids assigned.
        OverlayView.soundPool = p;
    }

    public static void playFeedback(Context context, EvaluationResult eval, float gain) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(eval, "eval");
        if (gain <= 0.0f) return;
        try {
            loadSounds(context);
            SoundPool pool = OverlayView.soundPool;
            if (pool == null) return;

            PriorityMetric metric = SettingsPrefs.getPriorityMetric(context);
            IndividualRating focusRating = OfferEvaluator.Companion.focusRating(eval.getKmRating(), eval.getHourRating(), metric);

            int soundId;
            if (eval.getCombinedBorderRating() == BorderRating.GREEN) {
                // Se a borda está VERDE, toca som positivo independente de qual
                // métrica está sendo priorizada
                soundId = OverlayView.sndGood;
            } else if (eval.getCombinedBorderRating() == BorderRating.RED) {
                soundId = OverlayView.sndBad;
            } else if (focusRating == IndividualRating.GOOD) {
                // The focus rating matters only when the border is neither GREEN nor RED. GOOD
                // gives the neutral sound and any other rating gives the focus-bad sound.
                soundId = OverlayView.sndNeutral;
            } else {
                soundId = OverlayView.sndFocusBad;
            }

            if (soundId != 0) {
                // Equal left and right gain, priority 1, no looping (0) and normal playback rate
                // 1.0.
                pool.play(soundId, gain, gain, 1, 0, 1.0f);
            }
        } catch (Exception e) {
            // Silently fail sound playback
        }
    }

    public static void playFeedbackForVolume(Context context, EvaluationResult eval) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(eval, "eval");
        SharedPreferences prefs = context.getSharedPreferences("SmartDriverPrefs", 0);
        int volume = prefs.getInt("sound_volume", 70);
        // The gain has a floor of 0.35, so a stored volume of 0 still plays here. For example, 50
        // gives 0.25, which is raised to 0.35, while 70 gives 0.49.
        playFeedback(context, eval, RangesKt.coerceAtLeast(volumeToGain(volume), 0.35f));
    }

    /**
     * Clamps the percentage to 0..100 and squares its fraction, keeping low settings quiet, e.g.
     * 30 gives 0.09 and 150 is clamped to 1.0.
     */
    public static float volumeToGain(int volumePct0to100) {
        float p = ((float) RangesKt.coerceIn(volumePct0to100, 0, 100)) / 100.0f;
        return RangesKt.coerceIn(p * p, 0.0f, 1.0f);
    }
}
