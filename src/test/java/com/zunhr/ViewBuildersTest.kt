/*
 * Uses Robolectric to check the initial-letter avatar from ViewBuilders and the fill colours its
 * state background picks when pressed or disabled.
 */
package com.zunhr

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import app.punch.Palette
import app.punch.ViewBuilders
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewBuildersTest {
    private val activity by lazy { TestSupport.launch() }

    @Test fun avatarInitialSkipsLeadingThaiVowelsAndSpaces() {
        val names = listOf(" เอกชัย", "ไม้", "แ โอ๊ต", "ใจดี", "somchai", "ißa", null, "  ", "เแโใไ")
        // Leading spaces and the leading Thai vowels เ แ โ ใ ไ are skipped, and Latin letters are
        // upper-cased. Null, blank or vowel-only names give ?.
        assertEquals(listOf("อ", "ม", "อ", "จ", "S", "I", "?", "?", "?"), names.map { ViewBuilders.createInitialAvatar(activity, it).text.toString() })
    }

    @Test fun stateBackgroundDarkensWhenPressedAndGreysWhenDisabled() {
        val pressed = android.R.attr.state_pressed
        val enabled = android.R.attr.state_enabled
        fun fill(color: Int, vararg state: Int): Int {
            // Each call builds a new drawable, so one case's state never carries into the next.
            val d: StateListDrawable = ViewBuilders.createStateBackground(activity, color, 14f, null)
            d.state = state
            return (d.current as GradientDrawable).color!!.defaultColor
        }
        assertEquals(Palette.info, fill(Palette.info, enabled))
        assertEquals(Color.rgb(24, 67, 185), fill(Palette.info, pressed, enabled))
        // Without state_enabled the drawable counts as disabled, and the neutralSoft fill replaces
        // the given colour.
        assertEquals(Palette.neutralSoft, fill(Palette.info))
        // A pressed white background shows neutralSoft, not a darker white.
        assertEquals(Palette.neutralSoft, fill(Palette.white, pressed, enabled))
        assertEquals(Color.rgb(226, 228, 231), fill(Palette.neutralSoft, pressed, enabled))
    }
}
