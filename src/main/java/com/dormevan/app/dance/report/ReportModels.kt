package com.dormevan.app.dance.report

/** 举报说明最大字符数。 */
const val REPORT_DETAIL_MAX = 200

/** 评论举报的目标类型。 */
const val REPORT_TARGET_COMMENT = "comment"

/** `other` 原因 detail 必填。 */
const val REPORT_REASON_OTHER = "other"

/** 视频举报原因。 */
val REPORT_REASONS: List<ReportReasonOption> = listOf(
    ReportReasonOption(
        code = "playback_broken",
        label = "打不开、播不了",
        hint = "点了没反应，或者一直转圈",
    ),
    ReportReasonOption(
        code = "wrong_info",
        label = "曲名或分类写错了",
        hint = "名字对不上，或者归错了舞种",
    ),
    ReportReasonOption(
        code = "misleading",
        label = "标题和内容不一样",
        hint = "写的是一支舞，放出来是另一支",
    ),
    ReportReasonOption(
        code = "inappropriate",
        label = "内容不适宜",
        hint = "有不适合大家看的画面",
    ),
    ReportReasonOption(
        code = "infringement",
        label = "疑似盗用别人的作品",
        hint = "搬运了他人视频",
    ),
    ReportReasonOption(
        code = REPORT_REASON_OTHER,
        label = "其他问题",
        hint = "上面都不是，请写下具体情况",
    ),
)

/** 评论举报原因。 */
val COMMENT_REPORT_REASONS: List<ReportReasonOption> = listOf(
    ReportReasonOption(
        code = "comment_abuse",
        label = "骂人、人身攻击",
        hint = "说话很难听，或者针对某个人",
    ),
    ReportReasonOption(
        code = "comment_spam",
        label = "广告、拉人",
        hint = "发推销、加好友、拉群",
    ),
    ReportReasonOption(
        code = "comment_inappropriate",
        label = "内容不适宜",
        hint = "有不适合大家看的话",
    ),
    ReportReasonOption(
        code = "comment_fake",
        label = "造谣、不实信息",
        hint = "说的事情不是真的",
    ),
    ReportReasonOption(
        code = REPORT_REASON_OTHER,
        label = "其他问题",
        hint = "上面都不是，请写下具体情况",
    ),
)
