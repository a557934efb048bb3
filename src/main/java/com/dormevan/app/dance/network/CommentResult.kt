package com.dormevan.app.dance.network

/**
 * 评论请求结果：成功携带数据，失败携带错误码与可读原因。
 */
sealed interface CommentResult<out T> {
    /** 调用成功 */
    data class Success<T>(val data: T) : CommentResult<T>

    /** 调用失败 */
    data class Failure(val code: Int, val message: String) : CommentResult<Nothing>
}
