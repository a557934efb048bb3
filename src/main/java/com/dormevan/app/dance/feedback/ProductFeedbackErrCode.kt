package com.dormevan.app.dance.feedback

/**
 * 为您服务(product feedback)域 errCode。
 */
object ProductFeedbackErrCode {
    /**
     * Values run 9911 to 9918 in this domain; a new code must not reuse any of them.
     */
    const val CATEGORY_INVALID = 9911   // category 无效
    const val DETAIL_REQUIRED = 9912    // detail 空
    const val DETAIL_TOO_LONG = 9913    // detail 过长
    const val NOT_FOUND = 9914          // 不存在
    const val TOO_FREQUENT = 9915       // 提交过于频繁
    const val CANNOT_RECALL = 9916      // 无法撤回
    const val NOT_AUTHOR = 9917         // 不是 author
    const val RECALL_VIP_ONLY = 9918    // 仅 VIP 可撤回
}
