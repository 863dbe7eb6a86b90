/*
 * Shows an animated splash for two seconds, then opens MainActivity when ServerSessionStore
 * reports a session, or LoginActivity otherwise. onCreate picks welcome or returning texts from a
 * first-open flag kept in its own preferences, starts the fade and scale animations, starts a
 * dot-cycling loading label and schedules the route. The repeating work and the delayed work share
 * one main-looper Handler, and onDestroy removes both so neither runs after the activity is gone.
 * Routing forwards the launch intent's action, data and extras, starts the next screen with a
 * fade, and finishes the splash.
 */
package com.example.vibechat

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySplashBinding
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds 0 to 3, the number of dots the loading label shows.
     */
    private var loadingTick = 0

    /**
     * Runs once, SPLASH_DELAY_MS after onCreate, and finish() keeps Back from returning to the
     * splash.
     */
    private val routeRunnable = Runnable {
        val nextActivity = if (ServerSessionStore.isLoggedIn(this)) {
            Intent(this, MainActivity::class.java)
        } else {
            Intent(this, LoginActivity::class.java)
        }

        // Forward the launch intent's action, data and extras to the next screen
        nextActivity.action = intent?.action
        nextActivity.data = intent?.data
        intent?.extras?.let { extras -> nextActivity.putExtras(extras) }
        startActivity(nextActivity)
        // The override comes right after startActivity, so the next screen fades in instead of
        // using the default animation.
        applyRouteTransition()
        finish()
    }

    private val loadingRunnable = object : Runnable {
        override fun run() {
            // Ticks go 1, 2, 3, 0, 1, so the label shows one, two, three and then no dots. Each
            // run reposts itself 360 ms later until onDestroy removes it.
            loadingTick = (loadingTick + 1) % 4
            val dots = ".".repeat(loadingTick)
            binding.splashLoadingTv.text = getString(R.string.splash_loading_with_dots, dots)
            handler.postDelayed(this, 360)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val firstOpen = isFirstOpen()
        binding.splashTitleTv.text = if (firstOpen) {
            getString(R.string.splash_title_welcome)
        } else {
            getString(R.string.splash_title_returning)
        }
        binding.splashSubtitleTv.text = if (firstOpen) {
            getString(R.string.splash_subtitle_welcome)
        } else {
            getString(R.string.splash_subtitle_returning)
        }

        // The flag is written only after the texts are chosen, so this launch shows the welcome
        // text and later launches show the returning text.
        if (firstOpen) markOpened()

        startIntroAnimation()
        // Calling run directly draws the first frame (one dot) now instead of after 360 ms.
        loadingRunnable.run()
        handler.postDelayed(routeRunnable, SPLASH_DELAY_MS)
    }

    override fun onDestroy() {
        // Without this, a splash closed within two seconds would still start the next screen.
        handler.removeCallbacks(routeRunnable)
        handler.removeCallbacks(loadingRunnable)
        super.onDestroy()
    }

    private fun startIntroAnimation() {
        // The views start hidden so the animators fade them in from zero, and the loading label
        // stops at 0.9 alpha.
        binding.splashLogoWrap.alpha = 0f
        binding.splashTitleTv.alpha = 0f
        binding.splashSubtitleTv.alpha = 0f
        binding.splashLoadingTv.alpha = 0f

        val logoAlpha = ObjectAnimator.ofFloat(binding.splashLogoWrap, View.ALPHA, 0f, 1f)
        val titleAlpha = ObjectAnimator.ofFloat(binding.splashTitleTv, View.ALPHA, 0f, 1f)
        val subtitleAlpha = ObjectAnimator.ofFloat(binding.splashSubtitleTv, View.ALPHA, 0f, 1f)
        val loadingAlpha = ObjectAnimator.ofFloat(binding.splashLoadingTv, View.ALPHA, 0f, 0.9f)
        val logoUpScaleX = ObjectAnimator.ofFloat(binding.splashLogoWrap, View.SCALE_X, 0.88f, 1f)
        val logoUpScaleY = ObjectAnimator.ofFloat(binding.splashLogoWrap, View.SCALE_Y, 0.88f, 1f)
        val glowScaleX = ObjectAnimator.ofFloat(binding.splashGlowView, View.SCALE_X, 1f, 1.08f, 1f)
        val glowScaleY = ObjectAnimator.ofFloat(binding.splashGlowView, View.SCALE_Y, 1f, 1.08f, 1f)
        val glowAlpha = ObjectAnimator.ofFloat(binding.splashGlowView, View.ALPHA, 0.38f, 0.62f, 0.42f)

        // The three sets start together. The logo fades in and grows from 88% over 520 ms, the
        // texts follow 220 ms later, and the glow pulses to 108% and back over 1600 ms from 240
        // ms.
        AnimatorSet().apply {
            playTogether(logoAlpha, logoUpScaleX, logoUpScaleY)
            duration = 520
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        AnimatorSet().apply {
            playTogether(titleAlpha, subtitleAlpha, loadingAlpha)
            startDelay = 220
            duration = 520
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        AnimatorSet().apply {
            playTogether(glowScaleX, glowScaleY, glowAlpha)
            startDelay = 240
            duration = 1600
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    private fun applyRouteTransition() {
        // overrideActivityTransition exists from API 34, and older releases use the deprecated
        // overridePendingTransition.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_OPEN,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    private fun isFirstOpen(): Boolean {
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The stored flag is inverted, so a missing key counts as a first open.
        return !prefs.getBoolean(KEY_HAS_OPENED_BEFORE, false)
    }

    private fun markOpened() {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_HAS_OPENED_BEFORE, true)
            .apply()
    }

    companion object {
        private const val PREFS = "vibechat_splash"
        private const val KEY_HAS_OPENED_BEFORE = "has_opened_before"
        private const val SPLASH_DELAY_MS = 2000L
    }
}
