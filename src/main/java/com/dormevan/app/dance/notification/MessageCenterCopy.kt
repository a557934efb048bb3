/*
 * Holds the fixed Chinese text for the message center's empty, error and delete-confirmation
 * states.
 */
package com.dormevan.app.dance.notification

object MessageCenterCopy {
    const val EMPTY_TITLE = "还没有消息"
    const val EMPTY_HINT = "有新消息会出现在这里"
    const val PARTIAL_LOAD_HINT = "还有一部分消息没能加载出来，下拉刷新试试"
    const val LOAD_ERROR = "没连上网络，暂时看不到消息"

    const val DELETE_ONE_TITLE = "删掉这条通知"
    const val DELETE_ONE_MESSAGE = "删掉之后，这条就找不回来了。"
    const val DELETE_RECEIPT_TITLE = "删掉这条处理结果"
    const val DELETE_RECEIPT_MESSAGE = "删掉之后，这条就找不回来了。你举报的那件事已经处理完，不受影响。"
    const val DELETE_ALL_TITLE = "清空全部公告"
    const val DELETE_ALL_CONFIRM = "清空"
    const val DELETE_ALL_CANCEL = "再想想"
    const val DELETE_CONFIRM = "删掉"
    const val DELETE_CANCEL = "不删了"

    /**
     * Puts count into the clear-all dialog body exactly as given, so zero or negative values
     * appear as they are; the text also says report receipts are unaffected.
     */
    fun deleteAllMessage(count: Int): String {
        return "这 $count 条公告会一起没了，找不回来。举报处理结果不受影响。"
    }
}
