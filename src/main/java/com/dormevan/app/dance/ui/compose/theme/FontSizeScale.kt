/*
 * Three font size levels, each with a text multiplier and display text; fromName matches names
 * case-insensitively and returns STANDARD for a null or unknown name.
 */
package com.dormevan.app.dance.ui.compose.theme

enum class FontSizeScale(
    val scaleFactor: Float,
    val label: String,
    val description: String
) {

    STANDARD(1.0f, "标准", "适老化默认字号，排版舒展"),
    LARGE(1.15f, "大号", "字号适度放大，适合轻度老花"),
    EXTRA_LARGE(1.3f, "超大号", "字号大幅放大，看得最清楚");

    companion object {
        fun fromName(name: String?): FontSizeScale =
            entries.find { it.name.equals(name, ignoreCase = true) } ?: STANDARD
    }
}
