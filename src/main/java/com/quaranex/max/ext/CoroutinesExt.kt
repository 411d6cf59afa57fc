package com.quaranex.max.ext

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "CoroutinesExt"

/**
 * 在 IO 调度器中执行协程
 * @param block 协程代码块，返回泛型结果 T?
 */
suspend inline fun <T> withContextIO(
    noinline block: suspend CoroutineScope.() -> T?
): T? = withContext(Dispatchers.IO,block = block)

/**
 * 在 ViewModel 作用域中启动协程，并捕获异常
 * @param fail 异常处理回调
 * @param block 协程代码块
 */
fun ViewModel.withScope(
    fail: (Throwable) -> Unit={},
    block: suspend CoroutineScope.() -> Unit
): Job = viewModelScope.withScope(block,fail)

/**
 * 在指定作用域中启动协程，并捕获异常
 * @param block 协程代码块
 * @param fail 异常处理回调
 */
fun CoroutineScope.withScope(
    block: suspend CoroutineScope.() -> Unit,
    fail: (Throwable) -> Unit={}

): Job {
    // Only sees uncaught failures of this launched coroutine. Cancellation never reaches it, so
    // fail is not called on cancel.
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        // 默认异常处理，打印日志
        Log.e(TAG, "withScope: ", throwable)
        fail(throwable)

    }
    // The returned Job lets the caller cancel the work.
    return this.launch(exceptionHandler,block=block)
}
