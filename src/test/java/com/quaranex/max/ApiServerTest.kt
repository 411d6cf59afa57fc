package com.quaranex.max

import apiserver.ApiServer
import com.quaranex.max.data.remote.NetResponse
import com.quaranex.max.di.NetworkModule
import com.quaranex.max.entity.request.VideoRequest
import com.quaranex.max.util.MkvUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's ApiService, joined as NetworkModule joins it, against the API stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ApiServerTest {
    private val api = NetworkModule.run { provideApiService(provideRetrofit(provideOkHttpClient())) }

    @After
    fun stop() = ApiServer.stop()

    @Test
    fun searchAndLoginKeepTheUserAndItsToken() = runBlocking {
        ApiServer.start()
        assertEquals(listOf("星际旅人"), api.searchVideo(VideoRequest(keyword = "星际")).data?.map { it.name })

        val wrong = api.login("demo", "wrong")
        assertNotEquals(NetResponse.SUCCESS, wrong.code)
        assertNull(wrong.data)
        assertNull(MkvUtils.userInfo)

        val right = api.login("demo", "123456")
        assertEquals(NetResponse.SUCCESS, right.code)
        MkvUtils.userInfo = right.data
        assertEquals(right.data, MkvUtils.userInfo)
        // The stored token now goes with every request, so the server knows the user.
        assertEquals(right.data, api.getUserInfo().data)
    }
}
