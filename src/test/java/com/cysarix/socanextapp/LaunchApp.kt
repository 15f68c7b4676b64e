package com.cysarix.socanextapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import com.cysarix.socanextapp.stubs.Ds2490
import com.cysarix.socanextapp.stubs.ShadowDs2490Connection
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command (not one of the tests): does the host's part — the backend stand-in, the
 * USB reader stand-in with one iButton, a last known location near a seeded workshop — then starts
 * SplashActivity as the launcher would, lets the clock run into MainActivity and writes a PNG of each
 * activity's screen under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowDs2490Connection::class])
class LaunchApp {
    @Test
    fun start() {
        TestBackend.start()
        Ds2490.attach(byteArrayOf(0x01, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x75))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 4.610162; longitude = -74.0817; time = System.currentTimeMillis() }
        )
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) // the entrance has ended; the exit starts 3 s after onCreate
        screenshot(splash, "splash")
        repeat(100) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        repeat(30) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(100) }
        screenshot(main, "main")
    }

    private fun screenshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen of ${activity.javaClass.simpleName} -> $out")
    }
}
