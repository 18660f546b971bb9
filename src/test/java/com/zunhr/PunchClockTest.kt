/*
 * Checks PunchClock.currentReading against a saved anchor. The reading is the anchored server time
 * plus the uptime since the anchor was saved. It is marked lost, with age -1 and a reason, when
 * there is no anchor, when the wall clock and uptime disagree, or when the stored uptime is ahead
 * of the current one.
 */
package com.zunhr

import android.os.SystemClock
import app.punch.PunchClock
import com.zunhr.TestSupport.prefs
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class PunchClockTest {
    @Test fun anchoredTimeRunsOnElapsedTimeUntilARebootOrAClockChange() {
        val clock = PunchClock(prefs())
        fun reading() = clock.currentReading().let { listOf(it.anchorLost, it.reason, it.anchorAgeMs) }
        assertEquals(listOf(true, "no_anchor", -1L), reading())
        // An anchor of 0 counts as no anchor, so the reading stays lost with no_anchor.
        clock.saveAnchor(0)
        assertEquals(listOf(true, "no_anchor", -1L), reading())

        clock.saveAnchor(1_700_000_000_000L)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        // Anchor 1_700_000_000_000 plus 30 000 ms of uptime gives 1_700_000_030_000.
        assertEquals(1_700_000_030_000L, clock.currentReading().epochMs)
        assertEquals(listOf(false, null, 30_000L), reading())
        // The wall clock stood still while 75 s passed since boot: the clock was set back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(45))
        assertEquals(listOf(true, "clock_or_boot_changed", -1L), reading())

        // A stored anchor uptime one millisecond past the current uptime is read as a reboot.
        prefs().edit().putLong("clock_anchor_elapsed_ms", SystemClock.elapsedRealtime() + 1).commit()
        assertEquals(listOf(true, "rebooted", -1L), reading())
        val lost = clock.currentReading().epochMs
        // A lost reading falls back to the device's wall clock, here within 5 s.
        assertEquals(true, Math.abs(lost - System.currentTimeMillis()) < 5000)
    }
}
