/*
 * Draws a tappable coral pill that shows a short label for the current language and reports taps
 * through a callback. The caller owns the language state. The button never changes it; it only
 * calls onToggle and redraws when the caller passes a new currentLanguage.
 */
package com.welribex.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welribex.app.ui.theme.CoralPink
import com.welribex.app.ui.theme.TextOnDark

/**
 * Language toggle button — "中" ↔ "ئۇي"
 * Shows a pill button with the current language indicator.
 */
@Composable
fun LanguageSwitchButton(
    currentLanguage: String,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the exact code "ug" selects the escaped label. Any other value, including an empty
    // string, falls back to "中".
    val displayText = if (currentLanguage == "ug") "\u0626\u06c7\u064a" else "中"

    // The clip uses the same 20.dp rounded shape as the Surface, so the click ripple stays inside
    // the pill rather than filling its rectangular bounds.
    Surface(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .clickable(onClick = onToggle),
        shape = RoundedCornerShape(20.dp),
        color = CoralPink,
        contentColor = TextOnDark
    ) {
        // The 12.dp by 6.dp padding sets the pill's size around the text.
        Box(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = displayText,
                color = TextOnDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
