package com.dormevan.app.dance;

import java.util.function.IntUnaryOperator;

/**
 * Decrements the resumed-activity count without going below 0 (App's activity lifecycle
 * callbacks), as an IntUnaryOperator.
 */
public final class AppIntOperator implements IntUnaryOperator {
    @Override
    public final int applyAsInt(int value) {
        return Math.max(0, value - 1);
    }
}
