package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

// [Theme] Typography Scale
val DanceTypography = Typography(
    titleLarge = TextStyle(
        fontSize = 34.sp,
        fontWeight = f2.l_2.G,
        letterSpacing = (-0.01).em
    ),
    titleMedium = TextStyle(
        fontSize = 28.sp,
        fontWeight = f2.l_2.E
    ),
    titleSmall = TextStyle(
        fontSize = 22.sp,
        fontWeight = f2.l_2.E
    ),
    bodyLarge = TextStyle(
        fontSize = 22.sp,
        fontWeight = f2.l_2.B
    ),
    bodyMedium = TextStyle(
        fontSize = 20.sp,
        fontWeight = f2.l_2.B
    ),
    bodySmall = TextStyle(
        fontSize = 18.sp,
        fontWeight = f2.l_2.B
    ),
    labelLarge = TextStyle(
        fontSize = 22.sp,
        fontWeight = f2.l_2.C
    ),
    labelMedium = TextStyle(
        fontSize = 20.sp,
        fontWeight = f2.l_2.C
    ),
    labelSmall = TextStyle(
        fontSize = 18.sp,
        fontWeight = f2.l_2.C
    )
)
