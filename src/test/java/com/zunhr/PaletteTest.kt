/*
 * Checks Palette.softBackgroundFor: each strong colour gets its own soft variant, all three accent
 * shades share accentSoft, and the primary text colour and scrim fall back to neutralSoft.
 */
package com.zunhr

import app.punch.Palette
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaletteTest {
    @Test fun eachStrongColourHasItsSoftBackgroundAndOthersAreNeutral() {
        val soft = listOf(Palette.success, Palette.warning, Palette.danger, Palette.accent, Palette.accentBright, Palette.accentDark,
            Palette.info, Palette.textPrimary, Palette.scrim).map { Palette.softBackgroundFor(it) }
        assertEquals(listOf(Palette.successSoft, Palette.warningSoft, Palette.dangerSoft, Palette.accentSoft, Palette.accentSoft,
            Palette.accentSoft, Palette.infoSoft, Palette.neutralSoft, Palette.neutralSoft), soft)
    }
}
