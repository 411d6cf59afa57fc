/*
 * Declares the app's HTTP endpoints as suspend functions that Retrofit implements. Each returns
 * the NetResponse envelope, so callers check its code before using data. Paths have no leading
 * slash, so they are resolved against the base URL that NetworkModule sets, keeping any path that
 * URL already has. Requests come in three shapes: JSON bodies through @Body, url-encoded fields
 * through @FormUrlEncoded with @Field, and multipart parts for the profile edit. No method
 * declares the token header, because the OkHttp client adds it to every call.
 */
package com.quaranex.max.data.remote

import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.entity.request.DanmakuRequest
import com.quaranex.max.entity.request.VideoRequest
import com.quaranex.max.entity.response.AnnouncementBean
import com.quaranex.max.entity.response.BannerBean
import com.quaranex.max.entity.response.ConfigBean
import com.quaranex.max.entity.response.DanmakuBean
import com.quaranex.max.entity.response.GuestbookBean
import com.quaranex.max.entity.response.RecommendedBean
import com.quaranex.max.entity.response.UpgradeBean
import com.quaranex.max.entity.response.UserBean
import com.quaranex.max.entity.response.VideoDetailsBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** 接口定义；JSON 由 fastjson2 转换，已登录时请求头带 `token` */
interface ApiService {

    @GET("api/config")
    suspend fun getConfig(): NetResponse<ConfigBean>

    @GET("api/upgrade")
    suspend fun getUpgrade(): NetResponse<UpgradeBean>

    @GET("api/announcement")
    suspend fun getAnnouncementList(): NetResponse<List<AnnouncementBean>>

    @GET("api/home/banner")
    suspend fun getBannerList(): NetResponse<List<BannerBean>>

    @GET("api/home/recommended")
    suspend fun getRecommendedList(): NetResponse<List<RecommendedBean>>

    @GET("api/video/hot")
    suspend fun getHotList(): NetResponse<List<RecommendedBean>>

    /** 搜索，条件为空的字段不参与筛选 */
    @POST("api/video/search")
    suspend fun searchVideo(@Body request: VideoRequest): NetResponse<List<RecommendedBean>>

    /**
     * The id is the same number that the video cards and banners carry as their own id.
     */
    @GET("api/video/details")
    suspend fun getVideoDetails(@Query("id") id: Int): NetResponse<VideoDetailsBean>

    /** 解析播放地址，data 为媒体地址 */
    @GET("api/video/analysis")
    suspend fun analysisUrl(@Query("from") from: String, @Query("playerCode") playerCode: String): NetResponse<String>

    /**
     * Credentials go as url-encoded form fields, not JSON; a successful answer carries the
     * UserBean whose token later requests send.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    suspend fun login(@Field("username") username: String, @Field("password") password: String): NetResponse<UserBean>

    /** 注册，成功即登录 */
    @FormUrlEncoded
    @POST("api/user/register")
    suspend fun register(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("nickName") nickName: String,
        @Field("invitationCode") invitationCode: String
    ): NetResponse<UserBean>

    @GET("api/user/info")
    suspend fun getUserInfo(): NetResponse<UserBean>

    /** 修改昵称与头像，头像为名为 file 的图片文件 */
    @Multipart
    @POST("api/user/edit")
    suspend fun editUserInfo(@Part("nickName") nickName: RequestBody, @Part file: MultipartBody.Part?): NetResponse<UserBean>

    /** 退出登录，token 随即失效 */
    @POST("api/user/logout")
    suspend fun logout(): NetResponse<String>

    /**
     * The whole list comes back at once, with no paging parameters, in the same PlayerHistory
     * shape as the local table.
     */
    @GET("api/history")
    suspend fun getHistoryList(): NetResponse<List<PlayerHistory>>

    /** 保存一条历史，按 vodId 覆盖 */
    @POST("api/history")
    suspend fun saveHistory(@Body history: PlayerHistory): NetResponse<String>

    /**
     * Deletes by vodId, the key that is unique in the local history table, sent as a form field.
     */
    @FormUrlEncoded
    @POST("api/history/delete")
    suspend fun delHistory(@Field("vodId") vodId: Int): NetResponse<String>

    /**
     * videoId is a string here, while details use an int id; episodeIndex selects which episode's
     * danmaku come back.
     */
    @GET("api/danmaku")
    suspend fun getDanmakuList(@Query("videoId") videoId: String, @Query("episodeIndex") episodeIndex: Int): NetResponse<List<DanmakuBean>>

    @POST("api/danmaku")
    suspend fun sendDanmaku(@Body request: DanmakuRequest): NetResponse<String>

    @GET("api/guestbook")
    suspend fun getGuestbookList(): NetResponse<List<GuestbookBean>>

    /**
     * Only the message text is sent, as a form field; data is a plain string, not a GuestbookBean.
     */
    @FormUrlEncoded
    @POST("api/guestbook")
    suspend fun addGuestbook(@Field("content") content: String): NetResponse<String>

    @GET("api/guestbook/details")
    suspend fun getGuestbookDetails(@Query("id") id: Int): NetResponse<GuestbookBean>
}
