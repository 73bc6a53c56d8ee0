package com.welribex.app.ui.theme

import androidx.compose.ui.graphics.Color

val CoralPink = Color(0xFFE8618C)
val TextPrimary = Color(0xFF1A1A2E)
val TextSecondary = Color(0xFF6B7280)
val CardGray = Color(0xFFF3F4F6)
val CardWhite = Color(0xFFFFFFFF)
val TagBlue = Color(0xFF3B82F6)
val TagGreen = Color(0xFF10B981)
val TextOnDark = Color(0xFFFFFFFF)
val CoralPinkLight = Color(0xFFF4A6BF)
val BorderLight = Color(0xFFE5E7EB)
val DarkBackground = TextPrimary
val DarkSurface = Color(0xFF2D2D44)
val StarYellow = Color(0xFFFBBF24)
