/*
 * Pins ThaiDateUtils to fixed instants: parsing text into epoch milliseconds, showing times and
 * dates on the Bangkok day with Thai abbreviations, and formatting durations and numbers.
 */
package com.zunhr

import app.punch.ThaiDateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ThaiDateUtilsTest {
    private val march5 = 1709571600000L // 2024-03-05 00:00 in Bangkok
    private val hour = 3_600_000L

    @Test fun parseDateReadsEachPatternAndZonelessTextInBangkokTime() {
        assertEquals(march5 + 8 * hour, ThaiDateUtils.parseDate("2024-03-05T08:00:00+07:00"))
        // 01:00Z is the same instant as 08:00 at +07:00.
        assertEquals(march5 + 8 * hour, ThaiDateUtils.parseDate("2024-03-05T01:00:00Z"))
        assertEquals(march5 + 8 * hour + 250, ThaiDateUtils.parseDate("2024-03-05T01:00:00.250Z"))
        // Text without an offset is trimmed and read as Bangkok time.
        assertEquals(march5 + 8 * hour, ThaiDateUtils.parseDate(" 2024-03-05 08:00:00 "))
        assertEquals(march5, ThaiDateUtils.parseDate("2024-03-05"))
        // Each input doubles as the failure message.
        for (bad in listOf(null, "", "  ", "null", "2024-13-05", "05/03/2024")) assertNull(bad, ThaiDateUtils.parseDate(bad))
    }

    @Test fun datesAndTimesShowTheBangkokDayWithThaiNames() {
        // 20:15 UTC is 03:15 on the next Bangkok day, so the date below is 5 March.
        assertEquals("03:15", ThaiDateUtils.formatTime("2024-03-04T20:15:00Z"))
        assertEquals("อ. 5 มี.ค.", ThaiDateUtils.formatDate("2024-03-04T20:15:00Z"))
        assertEquals("อา. 7 ม.ค.", ThaiDateUtils.formatDate("2024-01-07"))
        assertEquals("ส. 28 ธ.ค.", ThaiDateUtils.formatDate("2024-12-28 23:59:00"))
        assertEquals("—", ThaiDateUtils.formatTime(null))
        assertEquals("—", ThaiDateUtils.formatDate("soon"))
    }

    @Test fun durationsAndNumbers() {
        // Negative minutes show as zero, and whole hours drop the minutes part.
        assertEquals(listOf("0 นาที", "0 นาที", "45 นาที", "1 ชม.", "2 ชม. 15 นาที"), listOf(-5, 0, 45, 60, 135).map { ThaiDateUtils.formatDuration(it) })
        // Whole values drop the decimal point, while fractions and the minus sign stay.
        assertEquals(listOf("7", "0", "7.5", "-1.5"), listOf(7.0, 0.0, 7.5, -1.5).map { ThaiDateUtils.formatNumber(it) })
    }
}
