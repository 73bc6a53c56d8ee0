package com.welribex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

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
