/*
 * Submission lifecycle of a feedback form: idle, request in flight, succeeded.
 */
package com.dormevan.app.dance.feedback

enum class FeedbackPhase { IDLE, SUBMITTING, SUCCESS }
