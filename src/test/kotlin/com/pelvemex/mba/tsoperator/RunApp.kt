/*
 * Runs the app end to end under Robolectric. It starts StandInServer, builds SplashActivity, waits
 * until the splash has stored the app colours, then builds whichever screen the splash started. It
 * waits again for the origin city, prints the visible texts and draws the window into a PNG. The
 * qualifiers w360dp-h640dp-xxhdpi give a scale factor of 3, so 360 × 640 dp is the 1080 × 1920 px
 * used for measuring and drawing.
 */
package com.pelvemex.mba.tsoperator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The run command (`mvn test -Dtest=RunApp`; the name matches no Surefire include pattern, so `mvn test` skips it):
 * starts the stand-in server, then the app at SplashActivity, follows it to HomeActivity, prints the texts shown and
 * saves a screenshot to target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class RunApp {

    @Test
    fun run() {
        println("Stand-in server: ${startServer()}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { ModelPreferencesManager.getAppColorResponse() != null }
        // Advances the main looper's clock by 3 s, so that a delayed start of the next screen
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity ?: error("SplashActivity opened no screen")
        // Reuses the splash's intent, so the next screen receives its extras; the class name comes
        // from the intent, whatever screen that is.
        val home = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next)
            .setup().get()
        idleUntil { ModelPreferencesManager.getOriginCity()?.isNotEmpty() == true }
        // The condition never holds, so this only idles for 2 s to let late responses arrive; the
        // false result is ignored.
        idleUntil(2_000) { false }

        val root = home.window.decorView
        println("Screen: ${home.javaClass.simpleName}")
        printTexts(root)

        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/home.png")
        // Creates target/screenshots if it is missing; otherwise opening the output stream would
        // fail.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // An invisible view prints nothing, and neither does anything below it.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty())) {
            // Prints the text if there is one; otherwise prints the hint in brackets.
            println("  " + if (view.text.isNotEmpty()) view.text else "[${view.hint}]")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
