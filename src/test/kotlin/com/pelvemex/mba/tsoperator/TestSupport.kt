package com.pelvemex.mba.tsoperator

import android.os.Looper
import com.pelvemex.mba.tsoperator.stubs.server.ServerState
import com.pelvemex.mba.tsoperator.stubs.server.StandInServer
import org.robolectric.Shadows.shadowOf

/**
 * Helpers every Robolectric test uses.
 *
 * Call [startServer] in `@Before`: it starts the stand-in booking server (stubs/server) once and sets the system
 * property `api.base.url` that APIClient reads. Robolectric loads app and test classes per sandbox (one sandbox per
 * SDK/config, reused across test classes), so there is one server per sandbox; the property is set again on every
 * call, so the sandbox's APIClient always meets its own server.
 */
fun startServer(): String = StandInServer.start()

/** The stand-in server's state: accounts, OTPs issued ([ServerState.lastOtp], [ServerState.otps]), bookings, wallet. */
val server: ServerState get() = StandInServer.state

/** Idles the main looper, sleeping briefly between rounds, until [condition] holds or [timeoutMs] passes. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
    // The timeout is measured in wall-clock time, not looper time, because server answers arrive
    // on other threads in real time.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // idle() runs only the tasks that are due now; callbacks posted by network threads show up
        // only in a later round.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        // The condition is checked once more after the last idle before giving up, so an answer
        // that lands just at the deadline still counts.
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}
