package com.dormevan.app.dance.feedback

/** 产品问题/内容需求模式切换。 */
enum class FeedbackMode { PRODUCT, CONTENT }
