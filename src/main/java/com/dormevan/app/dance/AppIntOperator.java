package com.dormevan.app.dance;

import java.util.function.IntUnaryOperator;

/**
 * Exposes App$3.decrementClamped as an IntUnaryOperator, for callers that take a functional
 * interface.
 */
public final class AppIntOperator implements IntUnaryOperator {
    @Override
    public final int applyAsInt(int value) {
        return App$3.decrementClamped(value);
    }
}
