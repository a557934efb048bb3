/*
 * Badge text, main text, an accessibility description and a discount flag for one membership
 * prompt.
 */
package com.dormevan.app.dance.ui.main

data class VipHookDisplayData(
    val badgeText: String,
    val mainText: String,
    val accessibleDescription: String,
    val isDiscounted: Boolean,
)
