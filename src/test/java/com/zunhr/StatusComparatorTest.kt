/*
 * Sorts rows with StatusComparator and checks their input indices. The order is absent (3) and
 * not_in (5), then late (2, 7), then incomplete (4), then present, a missing status and the string
 * "null" (0, 1, 6). Ties keep input order because sortedWith is stable.
 */
package com.zunhr

import app.approval.StatusComparator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusComparatorTest {
    @Test fun missingPeopleFirstThenLateThenIncompleteThenTheRest() {
        val rows = listOf("present", null, "late", "absent", "incomplete", "not_in", "null", "late").mapIndexed { i, s ->
            JSONObject().put("i", i).apply { if (s != null) put("status", s) }
        }
        @Suppress("UNCHECKED_CAST")
        val sorted = rows.sortedWith(StatusComparator() as Comparator<JSONObject>).map { it.getInt("i") }
        assertEquals(listOf(3, 5, 2, 7, 4, 0, 1, 6), sorted)
    }
}
