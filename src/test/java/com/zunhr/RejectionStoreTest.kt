/*
 * Checks the rejection log kept in prefs: an unparsable stored log is removed and noted as a
 * recoverable error, and appending keeps only the newest 100 entries.
 */
package com.zunhr

import app.punch.Rejection
import com.zunhr.TestSupport.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RejectionStoreTest {
    @Test fun aCorruptLogIsResetAndOnlyTheLatestHundredAreKept() {
        val store = TestSupport.launch().rejections
        // A cut-off JSON array, which cannot be parsed.
        prefs().edit().putString("punch_rejections", "[{\"uuid\":").commit()
        assertEquals(0, store.loadRejections().length())
        assertFalse(prefs().contains("punch_rejections"))
        assertTrue(prefs().getString("last_recoverable_error", "")!!.contains("rejection_log"))

        fun add(range: IntRange) = store.appendRejections(ArrayList(range.map { Rejection("u$it", "สมชาย", "in", 1L, "invalid_qr", 2L, null) }))
        add(1..70)
        add(71..130)
        // Appending 70 and then 60 makes 130 entries; the oldest 30 are dropped, leaving u31
        // through u130 in order.
        val kept = store.loadRejections()
        assertEquals(100, kept.length())
        assertEquals("u31", kept.getJSONObject(0).getString("uuid"))
        assertEquals("u130", kept.getJSONObject(99).getString("uuid"))
        assertEquals("invalid_qr", kept.getJSONObject(99).getString("reason"))
    }
}
