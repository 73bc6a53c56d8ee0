package com.welribex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The lower-case names used by the preview, map and statistics screens, kept apart from Color.kt
// since each shares its JVM getter name with one there
val coralPink = CoralPink
val coralPinkLight = Color(0xFFF4A6BF)
val textPrimary = TextPrimary
val textSecondary = TextSecondary
val textOnDark = TextOnDark
val cardWhite = CardWhite
val borderLight = Color(0xFFE5E7EB)
val darkBackground = TextPrimary
val darkSurface = Color(0xFF2D2D44)
val starYellow = Color(0xFFFBBF24)

@Composable
fun WelribexTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = CoralPink,
            onPrimary = TextOnDark,
            secondary = TagBlue,
            background = CardGray,
            surface = CardWhite,
            onBackground = TextPrimary,
            onSurface = TextPrimary
        ),
        content = content
    )
}
