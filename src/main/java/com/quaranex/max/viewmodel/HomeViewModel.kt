/*
 * One view model shared by the home screens. At creation it starts three separate jobs: one for
 * the start-up config, ads, upgrade check and announcements, one for the banner and recommended
 * lists, and one for the hot list. The lists go out as StateFlows. The start-up data is written to
 * MkvUtils and the announcement table, for this start and later ones. Search results, the
 * bottom-tab index and theme changes are also held here, so the screens that share it see the same
 * values.
 */
package com.quaranex.max.viewmodel

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope
import com.common.ad.ad.AdConfig
import com.quaranex.max.BaseViewModel
import com.quaranex.max.MainApplication
import com.quaranex.max.data.local.dao.AnnouncementDao
import com.quaranex.max.data.remote.ApiService
import com.quaranex.max.data.remote.NetResponse
import com.quaranex.max.entity.item.HomeScreenItem
import com.quaranex.max.entity.request.VideoRequest
import com.quaranex.max.entity.response.RecommendedBean
import com.quaranex.max.ext.isEnableSplashAd
import com.quaranex.max.ext.withScope
import com.quaranex.max.ui.dialog.ThemeItem
import com.quaranex.max.util.MkvUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/** The data of a successful answer; any other code throws with the server's message. */
fun <T> NetResponse<T>.dataOrThrow(): T? = if (code == NetResponse.SUCCESS) data else throw IllegalStateException(msg)

/**
 * 首页 ViewModel，由 Activity 持有，各页面共用。Fetches the config, upgrade info and announcements
 * for the next start, and the home and hot lists for this one.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val apiService: ApiService,
    private val announcementDao: AnnouncementDao,
) : BaseViewModel() {
    // The buffer lets the non-suspending tryEmit in setTheme hold one value for a busy collector
    // instead of failing. With no collector the value is dropped, since there is no replay.
    private val _changeTheme = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val changeTheme: SharedFlow<Int> = _changeTheme.asSharedFlow()

    /** 底部栏选中项的下标 */
    val tab = mutableIntStateOf(0)

    private val _homeItem = MutableStateFlow(HomeScreenItem(emptyList(), emptyList()))
    val homeItem: StateFlow<HomeScreenItem> = _homeItem.asStateFlow()
    private val _hotList = MutableStateFlow(emptyList<RecommendedBean>())
    val hotList: StateFlow<List<RecommendedBean>> = _hotList.asStateFlow()
    private val _searchResult = MutableStateFlow(emptyList<RecommendedBean>())
    val searchResult: StateFlow<List<RecommendedBean>> = _searchResult.asStateFlow()

    init {
        // Ads start from the config stored by an earlier start, then fetchStartData fetches a new
        // one.
        withScope {
            initAdSdk()
            fetchStartData()
        }
        withScope {
            val banner = apiService.getBannerList().dataOrThrow().orEmpty()
            // The banner and recommended lists are fetched one after the other and published
            // together, so the home item never holds one without the other.
            _homeItem.value = HomeScreenItem(banner, apiService.getRecommendedList().dataOrThrow().orEmpty())
        }
        withScope { _hotList.value = apiService.getHotList().dataOrThrow().orEmpty() }
    }

    private suspend fun initAdSdk() {
        val appId = MkvUtils.commonConfig?.adConfig?.appid
        // An empty or missing app id skips ad set-up.
        if (!appId.isNullOrEmpty()) AdConfig.initAdSdk(MainApplication.instance, appId)
    }

    private suspend fun fetchStartData() {
        // A null config stops here, which skips the upgrade check and the announcements.
        MkvUtils.commonConfig = apiService.getConfig().dataOrThrow() ?: return
        // Called again, this time with the newly fetched config.
        initAdSdk()
        apiService.getUpgrade().dataOrThrow()?.let {
            MkvUtils.upgrade = it
            val app = MainApplication.instance
            val versionCode = PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))
            // A server version code of 12 against an installed 11 sets the flag, and equal codes
            // clear it.
            MkvUtils.upgradeFlag = it.versionCode > versionCode
        }
        // Only ids not already stored are inserted, marked unread, so rows already read keep their
        // read state.
        val stored = announcementDao.getAllAnnouncement().map { it.id }.toSet()
        val fresh = apiService.getAnnouncementList().dataOrThrow().orEmpty().filter { it.id !in stored }
        fresh.forEach { announcementDao.insertAnnouncement(it.copy(unread = 1)) }
        // The newest of the new announcements shows on the next start; with none new, none shows.
        MkvUtils.announcement = fresh.maxByOrNull { it.createdAt }
    }

    fun loadSplashAd(activity: ComponentActivity) {
        val splash = MkvUtils.commonConfig?.adConfig?.splash ?: return
        // Runs in the activity's lifecycle scope, so it is tied to that activity rather than to
        // this view model.
        if (isEnableSplashAd()) activity.lifecycleScope.withScope({ AdConfig.loadSplashAd(activity, splash) })
    }

    fun setTheme(item: ThemeItem) {
        MkvUtils.globalTheme = item.id
        _changeTheme.tryEmit(item.id)
    }

    suspend fun loadUnread(unread: MutableState<Boolean>) {
        // A null count is taken as 0.
        unread.value = (announcementDao.getUnreadAnnouncement() ?: 0) > 0
    }

    fun search(keyword: String) = withScope {
        // Each search replaces the previous results, and null data gives an empty list.
        _searchResult.value = apiService.searchVideo(VideoRequest(keyword = keyword)).dataOrThrow().orEmpty()
    }
}
