/*
 * Launches the splash activity with a MAIN intent and advances the paused main looper by 3.5
 * seconds so its delayed work runs. It then expects MainActivity to be the next started activity
 * and the splash to be finishing.
 */
package com.cysarix.socanextapp

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashToMainTest {
    @Test
    fun splashGoesOnToMainActivity() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(true, splash.isFinishing)
    }
}
