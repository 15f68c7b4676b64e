/*
 * Shows an animated splash screen and then hands off to MainActivity. onCreate binds the views,
 * hides them at their start positions and launches five staggered entrance animator sets, then
 * posts a delayed task on the main-thread handler. That task fades every view out together and
 * posts a second task that starts MainActivity and finishes this one. Both posts go through the
 * same handler, which onDestroy clears so neither can fire after the activity is gone.
 */
package com.cysarix.socanextapp

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.cysarix.socanextapp.utils.VersionUtils

class SplashActivity : AppCompatActivity() {
    
    private lateinit var logoContainer: CardView
    private lateinit var appTitle: TextView
    private lateinit var appSubtitle: TextView
    private lateinit var versionText: TextView
    private lateinit var loadingProgress: ProgressBar
    private lateinit var loadingText: TextView
    /**
     * Bound to the main looper so the posted tasks run on the UI thread and may touch views; both
     * delayed posts share it, which lets onDestroy cancel them in one call.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    companion object {
        // Counted from onCreate, not from the end of the entrance animations: those finish at 1400
        // ms (version set, 600 ms delay + 800 ms), leaving the screen still for about 1600 ms.
        private const val SPLASH_DELAY = 3000L // 3 seconds
        private const val ANIMATION_DURATION = 800L
        private const val STAGGER_DELAY = 200L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // MUST be before super.onCreate
        installSplashScreen()

        super.onCreate(savedInstanceState)
        // Must come before initializeViews, since findViewById only finds views once the layout is
        // inflated.
        setContentView(R.layout.splash_screen_layout)
        
        initializeViews()
        // Runs after initializeViews because versionText is lateinit and would throw if read
        // before being assigned.
        setupVersionText()
        
        // Скрываем ActionBar для полноэкранного режима
        supportActionBar?.hide()
        
        // Запускаем последовательные анимации появления
        startEntranceAnimations()
        
        // Запускаем анимации перехода через небольшую паузу после появления
        handler.postDelayed({
            startExitAnimationsAndTransition()
        }, SPLASH_DELAY)
    }

    override fun onDestroy() {
        // Passing null removes every pending callback, so a splash destroyed early never fires the
        // exit animation or launches MainActivity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    
    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        
        // Pass through any extras from the original intent
        intent.putExtras(getIntent().extras ?: Bundle())
        
        startActivity(intent)
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish()
        
        // Плавный переход на главную активность
        @Suppress("DEPRECATION")
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
    
    private fun initializeViews() {
        logoContainer = findViewById(R.id.logo_container)
        appTitle = findViewById(R.id.app_title)
        appSubtitle = findViewById(R.id.app_subtitle)
        versionText = findViewById(R.id.version_text)
        loadingProgress = findViewById(R.id.loading_progress)
        loadingText = findViewById(R.id.loading_text)
        
        // Изначально все элементы невидимы для анимации появления
        logoContainer.alpha = 0f
        logoContainer.scaleX = 0.3f
        logoContainer.scaleY = 0.3f
        
        appTitle.alpha = 0f
        appTitle.translationY = 50f
        
        appSubtitle.alpha = 0f
        appSubtitle.translationY = 30f
        
        versionText.alpha = 0f
        versionText.translationY = 20f
        
        loadingProgress.alpha = 0f
        loadingText.alpha = 0f
    }
    
    private fun setupVersionText() {
        val version = VersionUtils.getVersionName(this)
        versionText.text = "v$version"
    }
    
    private fun startEntranceAnimations() {
        // 1. Анимация логотипа - появление с эффектом "пружины"
        val logoAlpha = ObjectAnimator.ofFloat(logoContainer, "alpha", 0f, 1f)
        val logoScaleX = ObjectAnimator.ofFloat(logoContainer, "scaleX", 0.3f, 1f)
        val logoScaleY = ObjectAnimator.ofFloat(logoContainer, "scaleY", 0.3f, 1f)
        
        val logoAnimSet = AnimatorSet().apply {
            playTogether(logoAlpha, logoScaleX, logoScaleY)
            duration = ANIMATION_DURATION
            // Tension 1.2 lets the scale pass 1 briefly before settling, giving the spring effect.
            interpolator = OvershootInterpolator(1.2f)
        }
        
        // 2. Анимация заголовка - появление снизу
        val titleAlpha = ObjectAnimator.ofFloat(appTitle, "alpha", 0f, 1f)
        val titleTranslation = ObjectAnimator.ofFloat(appTitle, "translationY", 50f, 0f)
        
        val titleAnimSet = AnimatorSet().apply {
            playTogether(titleAlpha, titleTranslation)
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            // Each later set waits one more STAGGER_DELAY: title at 200 ms, subtitle 400 ms,
            // version 600 ms, loading 800 ms.
            startDelay = STAGGER_DELAY
        }
        
        // 3. Анимация подзаголовка - появление снизу (с небольшой задержкой)
        val subtitleAlpha = ObjectAnimator.ofFloat(appSubtitle, "alpha", 0f, 1f)
        val subtitleTranslation = ObjectAnimator.ofFloat(appSubtitle, "translationY", 30f, 0f)
        
        val subtitleAnimSet = AnimatorSet().apply {
            playTogether(subtitleAlpha, subtitleTranslation)
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            startDelay = STAGGER_DELAY * 2
        }
        
        // 4. Анимация версии - появление снизу
        val versionAlpha = ObjectAnimator.ofFloat(versionText, "alpha", 0f, 1f)
        val versionTranslation = ObjectAnimator.ofFloat(versionText, "translationY", 20f, 0f)
        
        val versionAnimSet = AnimatorSet().apply {
            playTogether(versionAlpha, versionTranslation)
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            startDelay = STAGGER_DELAY * 3
        }
        
        // 5. Анимация индикатора загрузки
        val progressAlpha = ObjectAnimator.ofFloat(loadingProgress, "alpha", 0f, 1f)
        val textAlpha = ObjectAnimator.ofFloat(loadingText, "alpha", 0f, 1f)
        
        val loadingAnimSet = AnimatorSet().apply {
            playTogether(progressAlpha, textAlpha)
            // Loading indicator fades in from 800 ms to 1200 ms.
            duration = 400
            startDelay = STAGGER_DELAY * 4
        }
        
        // Запускаем все анимации последовательно
        logoAnimSet.start()
        titleAnimSet.start()
        subtitleAnimSet.start()
        versionAnimSet.start()
        loadingAnimSet.start()
    }
    
    private fun startExitAnimationsAndTransition() {
        // Анимация исчезновения всех элементов
        val logoExit = ObjectAnimator.ofFloat(logoContainer, "alpha", 1f, 0f)
        val titleExit = ObjectAnimator.ofFloat(appTitle, "alpha", 1f, 0f)
        val subtitleExit = ObjectAnimator.ofFloat(appSubtitle, "alpha", 1f, 0f)
        val versionExit = ObjectAnimator.ofFloat(versionText, "alpha", 1f, 0f)
        val progressExit = ObjectAnimator.ofFloat(loadingProgress, "alpha", 1f, 0f)
        val textExit = ObjectAnimator.ofFloat(loadingText, "alpha", 1f, 0f)
        
        val exitAnimSet = AnimatorSet().apply {
            playTogether(logoExit, titleExit, subtitleExit, versionExit, progressExit, textExit)
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
        }
        
        exitAnimSet.start()
        
        // Переходим на главную активность после завершения анимации
        handler.postDelayed({
            // The 300 ms wait matches the exit set's duration, so the switch happens once the fade
            // ends; change both together.
            startMainActivity()
        }, 300)
    }
    
    /**
     * The empty body never calls super, so back presses are swallowed and only the timer ends the
     * splash.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Блокируем кнопку "Назад" на splash screen
        // Просто игнорируем
    }
}
