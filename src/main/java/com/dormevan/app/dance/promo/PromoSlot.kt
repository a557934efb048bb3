/*
 * Pairs a promo showcase frame with the PromoTracker created for the same manifest fetch.
 */
package com.dormevan.app.dance.promo

class PromoSlot(
    val frame: ShowcaseFrame.Promo,
    val tracker: PromoTracker,
)
