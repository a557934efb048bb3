package com.dormevan.app.dance.channel

/**
 * 本地读取授权串的结果原因。
 */
enum class LicenseLocalFailReason {
    /** 宿主不可用 */
    HOST_UNAVAILABLE,
    /** 查询结果为 null */
    QUERY_NULL,
    /** 有 cursor 但无首行 */
    EMPTY_CURSOR,
    /** 有行但找不到授权列 */
    MISSING_COLUMN,
    /** 读出的串为空 */
    EMPTY_VALUE,
    /** 无读取权限 */
    PERMISSION_DENIED,
    /** 读串过程中的其他异常 */
    READ_EXCEPTION,
    /** 读出非空串 */
    OK,
}
