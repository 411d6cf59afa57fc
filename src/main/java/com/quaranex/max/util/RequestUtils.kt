/*
 * Sends an HTTP GET through a lazily built OkHttp client and suspends the calling coroutine until
 * the response body has been read as a string. The request is built from the URL and the headers,
 * then enqueued asynchronously. A network failure resumes the caller with its IOException, a
 * response resumes it with the body or a failure, and cancelling the coroutine cancels the call.
 */
package com.quaranex.max.util

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 网络请求工具
 */
class RequestUtils {
    /**
     * OkHttp Log
     */
    private val logger = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    /**
     * OkHttpClient
     */
    val okHttpClient by lazy {
        // The client is built on first access and reused by later get calls on this instance.
        // Read, write and connect each time out after 30 seconds.
        OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * 请求
     * @param url 请求地址
     * @param headers 请求头
     */
    suspend inline fun <reified T> get(url: String, headers: Map<String, String> = emptyMap()): T {
        return suspendCancellableCoroutine { continuation ->
            val requestBuilder = Request.Builder()
                .get()
                .url(url)
            headers.forEach { requestBuilder.addHeader(it.key, it.value) }
            val call = okHttpClient.newCall(requestBuilder.build())
            // After cancellation the coroutine has already finished, so a later resume from a
            // callback is ignored.
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response, which releases the connection even if reading the
                    // body throws; a failed read resumes the caller with its exception.
                    response.use {
                        // Because T is reified, the cast is checked at runtime. A body that is not
                        // a T, or a null body when T is non-null, becomes an exception for the
                        // caller.
                        continuation.resumeWith(runCatching { it.body?.string() as T })
                    }
                }
            })
        }
    }
}
