/*
 * Builds the single OkHttp client, Retrofit instance and ApiService that the whole app shares.
 * Every request first passes through an interceptor that adds the stored user's token, then
 * through a logger, then goes to the network. Retrofit takes the first entry of urls as its base
 * and uses fastjson2 to turn bodies into NetResponse objects.
 */
package com.quaranex.max.di

import com.alibaba.fastjson2.support.retrofit.Retrofit2ConverterFactory
import com.quaranex.max.MainApplication
import com.quaranex.max.R
import com.quaranex.max.data.remote.ApiService
import com.quaranex.max.util.MkvUtils
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** 服务器地址，first() 为接口与图片的基础地址，取自字符串资源 base_url */
    val urls: List<String> by lazy { listOf(MainApplication.instance.getString(R.string.base_url)) }

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient {
        val logger = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        // All three timeouts are 30 seconds, so a stalled request fails with an exception once
        // that time passes.
        return OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            // The token of the stored user is read on every request, so login and logout apply at once.
            .addInterceptor { chain ->
                val token = MkvUtils.userInfo?.token
                val request = chain.request().newBuilder()
                // With no stored user, or with an empty token, the request goes out without the
                // header.
                if (!token.isNullOrEmpty()) request.header("token", token)
                // Interceptors run in the order they were added, so the logger added after this
                // one prints the request with the token header already set.
                chain.proceed(request.build())
            }
            .addInterceptor(logger)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(urls.first())
        .client(okHttpClient)
        .addConverterFactory(Retrofit2ConverterFactory.create())
        .build()

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
}
