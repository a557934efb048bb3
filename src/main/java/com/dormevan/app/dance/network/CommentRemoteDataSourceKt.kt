/*
 * Maps the payload of a Success through transform and passes a Failure through unchanged, so the
 * error code and message survive the mapping.
 */
@file:JvmName("CommentRemoteDataSourceKt")

package com.dormevan.app.dance.network

fun <T, R> CommentResult<T>.map(transform: (T) -> R): CommentResult<R> =
    when (this) {
        is CommentResult.Success -> CommentResult.Success(transform(data))
        is CommentResult.Failure -> this
    }
