/*
 * Applies one of two Analytics backoff step functions chosen by operatorId: 0 picks the
 * backlog-drain step, and every other id falls through to the flush step.
 */
package com.dormevan.app.dance.analytics;

import java.util.function.IntUnaryOperator;

public final class AnalyticsIntOperator implements IntUnaryOperator {
    public final int operatorId;

    public AnalyticsIntOperator(int operatorId) {
        this.operatorId = operatorId;
    }

    @Override
    public final int applyAsInt(int value) {
        switch (operatorId) {
            case 0:
                return Analytics.drainBacklogBackoffStep(value);
            case 1:
            default:
                return Analytics.flushBackoffStep(value);
        }
    }
}
