/*
 * Shows the launch screen: it installs the platform splash, asks FirebaseLicenseService to
 * refresh, paints the system bars black and hides them where possible. It then grows the logo text
 * to full size and attaches SplashAnimationListener to that animation, passing both text views and
 * this activity.
 */
package com.example.smartdriver

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import app.capture.SplashAnimationListener
import com.example.smartdriver.license.FirebaseLicenseService
import androidx.appcompat.app.AppCompatActivity

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    val scaleDurationMs = 700L
    val pulseDurationMs = 80L
    val splashDelayMs = 2000L
    val exitDurationMs = 280L

    override fun onCreate(savedInstanceState: Bundle?) {

        // Installed before super.onCreate, as the splash screen library requires.
        installSplashScreen()

        super.onCreate(savedInstanceState)
        FirebaseLicenseService.refreshIfPossible(this)

        setContentView(R.layout.activity_splash)
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK
        // WindowInsetsController exists only from API 30, so older devices keep visible black
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.let { controller ->
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                controller.hide(WindowInsets.Type.systemBars())
            }
        }

        val tvLogo = findViewById<TextView>(R.id.tvLogo)
        val tvSubtitle = findViewById<TextView>(R.id.tvSubtitle)

        tvLogo.text = "SmartDriver"
        // Starting at 0.25 with a target of 1f, the logo grows fourfold over scaleDurationMs (700
        // ms).
        tvLogo.scaleX = 0.25f
        tvLogo.scaleY = 0.25f
        tvLogo.alpha = 1f

        // The subtitle starts empty but fully opaque, so any text set on it appears at once
        // without a fade.
        tvSubtitle.text = ""
        tvSubtitle.alpha = 1f

        // With only one value given, the animator starts from the current scale set above.
        val scaleX = ObjectAnimator.ofFloat(tvLogo, View.SCALE_X, 1f).apply {
            duration = scaleDurationMs
        }
        val scaleY = ObjectAnimator.ofFloat(tvLogo, View.SCALE_Y, 1f).apply {
            duration = scaleDurationMs
        }

        AnimatorSet().apply {
            // Set on the AnimatorSet, this interpolator applies to both child animators.
            interpolator = AccelerateDecelerateInterpolator()
            playTogether(scaleX, scaleY)
            addListener(
                SplashAnimationListener(
                    tvSubtitle,
                    tvLogo,
                    this@SplashActivity,
                )
            )
            start()
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }

}
