/*
 * Suspends while fetching the history list from the SyncWorkManager's apiService.
 */
package com.quaranex.max.manager

suspend fun SyncWorkManager.fetchHistoryList() = apiService.getHistoryList()
