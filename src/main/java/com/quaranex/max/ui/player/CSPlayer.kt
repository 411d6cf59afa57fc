package com.quaranex.max.ui.player

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bytedance.danmaku.render.engine.DanmakuView
import com.bytedance.danmaku.render.engine.control.DanmakuController
import com.bytedance.danmaku.render.engine.render.draw.text.TextData
import com.fondesa.recyclerviewdivider.dividerBuilder
import com.quaranex.max.R
import com.quaranex.max.data.local.eneity.Credits
import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.entity.response.VideoDetailsBean
import com.quaranex.max.entity.response.VideoDetailsBean.PlayerSource
import com.quaranex.max.ext.expandTouchView
import com.quaranex.max.ext.isEnablePlayerAd
import com.quaranex.max.ext.isExpired
import com.quaranex.max.ui.adapter.DanmakuArgbAdapter
import com.quaranex.max.ui.adapter.EpisodeAdapter
import com.quaranex.max.ui.adapter.PlayerSourceAdapter
import com.quaranex.max.ui.adapter.ScaleAdapter
import com.quaranex.max.ui.adapter.SpeedAdapter
import com.quaranex.max.util.MkvUtils
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CSPlayer : StandardGSYVideoPlayer {

    companion object {
        private const val TAG = "CSPlayer"
    }

    val danmaku: DanmakuView

    private val speedView: View? by lazy {
        findViewById(R.id.ll_speed)
    }
    private val tvVideoSize: TextView? by lazy {
        findViewById(R.id.video_size)
    }
    private val llAd: View by lazy {
        findViewById(R.id.ll_ad)
    }

    var credits: Credits? = null
    var freeEpisode = false

    private val tvLoading: TextView by lazy {
        findViewById(R.id.tv_loading)
    }

    private val rlError: View by lazy {
        findViewById(R.id.rl_error)
    }

    private val tvRetry: View by lazy {
        findViewById(R.id.tv_retry)
    }

    private val tvNextSource: TextView by lazy {
        findViewById(R.id.tv_next_source)
    }

    private val clCast: View? by lazy {
        findViewById(R.id.cl_cast)
    }

    private val tvTip: TextView? by lazy {
        findViewById(R.id.tv_tip)
    }

    private var inPIP = false

    var isAnalysisError = false

    var playerSource: PlayerSource? = null

    var speedIndex = 4
    private var speedDialog: Dialog? = null
    private var speedAdapter: SpeedAdapter? = null

    var episodeIndex = 0
    private var episodeDialog: Dialog? = null
    private var episodeAdapter: EpisodeAdapter? = null

    private var sourceDialog: Dialog? = null
    private var playerSourceAdapter: PlayerSourceAdapter? = null

    private var creditsDialog: Dialog? = null

    private var danmakuDialog: Dialog? = null

    var localPlayer: Boolean = false

    private var isLinkScroll: Boolean = false

    private var scope: CoroutineScope? = null

    var freeDuration: Long = MkvUtils.freeDuration

    var scaleIndex: Int = 0
    private var scaleDialog: Dialog? = null

    var isLongPress = false

    private var danmakuList = listOf<TextData>()

    var detailsBean: VideoDetailsBean? = null
    var playerHistory: PlayerHistory? = null
    var onNextEpisode: (() -> Unit)? = null
    var onPictureInPictureClick: (() -> Unit)? = null
    var onSelectedSource: ((PlayerSource) -> Unit)? = null
    var onSelectedEpisode: ((Int) -> Unit)? = null

    var onCreditsChange: ((Credits) -> Unit)? = null


    var onAdClick: (() -> Unit)? = null
    var onScreenMirrorClick: (() -> Unit)? = null

    var onChangeCastClick: (() -> Unit)? = null
    var onExitCastClick: (() -> Unit)? = null
    var onDanmakuInputClick: (() -> Unit)? = null

    constructor(context: Context?) : super(context) {
        danmaku = findViewById(R.id.danmaku_view)
        val config = MkvUtils.danmakuConfig
        danmaku.controller.config.scroll.setLineMargin(38.0f)
        danmaku.controller.config.scroll.setLineCount(config.textLineCount)
        danmaku.controller.config.common.alpha = config.textArgb
        danmaku.controller.config.text.setSize(config.textSize)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        danmaku = findViewById(R.id.danmaku_view)
        val config = MkvUtils.danmakuConfig
        danmaku.controller.config.scroll.setLineMargin(38.0f)
        danmaku.controller.config.scroll.setLineCount(config.textLineCount)
        danmaku.controller.config.common.alpha = config.textArgb
        danmaku.controller.config.text.setSize(config.textSize)
    }

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag) {
        danmaku = findViewById(R.id.danmaku_view)
        val config = MkvUtils.danmakuConfig
        danmaku.controller.config.scroll.setLineMargin(38.0f)
        danmaku.controller.config.scroll.setLineCount(config.textLineCount)
        danmaku.controller.config.common.alpha = config.textArgb
        danmaku.controller.config.text.setSize(config.textSize)
    }

    override fun init(context: Context) {
        super.init(context)
        post {
            gestureDetector = GestureDetector(
                context.applicationContext, CSPlayerGestureListener(this)
            )
        }
        mGSYVideoProgressListener = GSYVideoProgressListener(this::progressListener)

        findViewById<View?>(R.id.episode)?.also { episode ->
            episode.setOnClickListener {
                showEpisodeDialog()
            }
        }
        findViewById<View?>(R.id.source)?.also { source ->
            source.setOnClickListener {
                showSourceDialog()
            }
        }

        findViewById<View?>(R.id.speed)?.also { speed ->
            speed.setOnClickListener {
                showSpeedDialog()
            }
        }

        findViewById<View?>(R.id.head_tail)?.also { headTail ->
            headTail.setOnClickListener {
                showCreditsDialog()
            }
        }
        findViewById<View?>(R.id.iv_danmu_setting)?.also { danmuSetting ->
            danmuSetting.setOnClickListener {
                showDanmakuDialog()
            }
        }
        findViewById<View?>(R.id.iv_danmu_input)?.also { danmuInput ->
            danmuInput.setOnClickListener {
                onDanmakuInputClick?.invoke()
            }
        }
        findViewById<View?>(R.id.next)?.also { next ->
            next.setOnClickListener {
                onNextEpisode?.invoke()
            }
        }
        findViewById<View?>(R.id.pip)?.also { pip ->
            pip.setOnClickListener {
                onPictureInPictureClick?.invoke()
            }
        }
        MkvUtils.commonConfig?.adConfig?.copywriting.also { copywriting ->
            if (!copywriting.isNullOrEmpty()) {
                findViewById<TextView?>(R.id.tv_ad_copywriting)?.also { tvAdCopywriting ->
                    tvAdCopywriting.text = copywriting
                }
            }
        }
        findViewById<View?>(R.id.iv_danmu)?.also { danmuSwitch ->
            danmuSwitch.setOnClickListener { view ->
                val danmakuConfig = MkvUtils.danmakuConfig
                val isOpen = !danmakuConfig.isOpen
                val danMuRes = getDanMuRes(isOpen)
                val danmuSetting = findViewById<ImageView?>(R.id.iv_danmu_setting)
                val danmuInput = findViewById<TextView?>(R.id.iv_danmu_input)
                view.setBackgroundResource(danMuRes)

                danmuSetting!!.visibility = if (!isOpen) View.INVISIBLE else View.VISIBLE
                danmuInput!!.visibility = if (isOpen) View.VISIBLE else View.INVISIBLE

                danmakuSwitch(isOpen)
                val config = MkvUtils.danmakuConfig
                config.isOpen = isOpen
                MkvUtils.danmakuConfig = config
            }
        }
        findViewById<View?>(R.id.scale)?.also { scale ->
            scale.setOnClickListener {
                showScaleDialog()
            }
        }
        findViewById<View?>(R.id.tv_ad_jump)?.also { adJump ->
            adJump.setOnClickListener {
                onAdClick?.invoke()
            }
        }
        findViewById<View?>(R.id.tv_ad_action)?.also { adAction ->
            adAction.setOnClickListener {
                onAdClick?.invoke()
            }
        }
        findViewById<View?>(R.id.screen_mirror)?.also { screenMirror ->
            screenMirror.setOnClickListener {
                if (mIfCurrentIsFullscreen) fullscreenButton.performClick()
                onScreenMirrorClick?.invoke()
            }
        }
        findViewById<View?>(R.id.tv_exit)?.also { tvExit ->
            tvExit.setOnClickListener {
                hideCast()
                onExitCastClick?.invoke()
            }
        }
        findViewById<View?>(R.id.tv_change)?.also { tvChange ->
            tvChange.setOnClickListener {
                onChangeCastClick?.invoke()
            }
        }
    }

    private fun getDanMuRes(isOpen: Boolean): Int {
        return if (isOpen) R.drawable.ic_danmu_open else R.drawable.ic_danmu_close
    }

    override fun onSeekComplete() {
        super.onSeekComplete()
        tvVideoSize?.text = ""
        val danmakuConfig = MkvUtils.danmakuConfig
        if (danmakuConfig.isOpen) {
            danmaku.controller.clear()
            danmaku.controller.start(gsyVideoManager.currentPosition)
        }
    }

    fun hideCast() {
        clCast?.visibility = View.INVISIBLE
        if (mCurrentState == CURRENT_STATE_NORMAL) {
            startPlayLogic()
        } else {
            onVideoResume()
        }
    }

    fun showCast() {
        clCast?.visibility = View.VISIBLE
    }

    fun isCast(): Boolean {
        return clCast?.visibility == View.VISIBLE
    }

    fun enterPIP(isPIP: Boolean) {
        if (isPIP) {
            changeUiToPlayingClear()
        }
        inPIP = isPIP
        visDanmaku(!isPIP)
    }

    fun setCastName(deviceName: String) {
        tvTip?.text = deviceName
    }

    fun setLinkScroll(linkScroll: Boolean) {
        isLinkScroll = linkScroll
    }

    private fun initLocalConfig() {
        if (localPlayer) {
            findViewById<View?>(R.id.next)?.also { next ->
                next.visibility = View.GONE
            }
            findViewById<View?>(R.id.iv_danmu)?.also { danmu ->
                danmu.visibility = View.GONE
            }
            findViewById<View?>(R.id.iv_danmu_setting)?.also { danmuSetting ->
                danmuSetting.visibility = View.GONE
            }
            findViewById<View?>(R.id.iv_danmu_input)?.also { danmuInput ->
                danmuInput.visibility = View.GONE
            }

            findViewById<View?>(R.id.head_tail)?.also { headTail ->
                headTail.visibility = View.GONE
            }
            findViewById<View?>(R.id.source)?.also { source ->
                source.visibility = View.GONE
            }
            findViewById<View?>(R.id.episode)?.also { episode ->
                episode.visibility = View.INVISIBLE
            }
        }
    }

    private fun showSpeedDialog() {
        if (speedDialog == null) {
            speedDialog = Dialog(context, R.style.video_function_dialog)
            speedDialog!!.setContentView(R.layout.dialog_episode)
            speedDialog!!.window?.setGravity(Gravity.END)
            speedDialog!!.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            speedDialog!!.findViewById<TextView>(R.id.tv_title).text = "倍速"
            val ivClose = speedDialog!!.findViewById<ImageView>(R.id.iv_icon)
            ivClose.setImageResource(R.drawable.ic_close_white)
            ivClose.setOnClickListener { speedDialog?.dismiss() }
            val recyclerView = speedDialog!!.findViewById<RecyclerView>(R.id.rv_episode)
            recyclerView.itemAnimator = null
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            speedAdapter = SpeedAdapter(speedIndex)
            recyclerView.adapter = speedAdapter
            recyclerView.context.dividerBuilder()
                .colorRes(android.R.color.transparent).size(10, TypedValue.COMPLEX_UNIT_DIP)
                .showLastDivider().asSpace().build().addTo(recyclerView)
            speedAdapter?.setOnItemClickListener { adapter, view, position ->
                this.speedAdapter!!.getSpeed(position).apply {
                    setSpeed(this)
                    speedIndex = position
                    danmaku.controller.config.common.setPlaySpeed((100 * this).toInt())
                    danmaku.controller.config.scroll.setMoveTime((8000L / this).toLong())
                }
            }
        }
        if (!speedDialog!!.isShowing) {
            speedDialog!!.show()
        }
    }

    override fun touchLongPress(e: MotionEvent) {
        super.touchLongPress(e)
        Log.w(TAG, "touchLongPress: $e")
    }

    override fun touchSurfaceUp() {
        super.touchSurfaceUp()
        if (isLongPress) {
            val speed = if (speedAdapter != null)
                speedAdapter!!.getSpeed(speedIndex) else 1f
            setSpeed(speed)
            danmaku.controller.config.common.setPlaySpeed((100 * speed).toInt())
            danmaku.controller.config.scroll.setMoveTime((8000L / speed).toLong())
            speedView?.visibility = View.INVISIBLE
            isLongPress = false
        }
    }

    private fun showEpisodeDialog() {
        val list = playerSource?.episodes
        if (episodeDialog == null) {
            episodeDialog = Dialog(context, R.style.video_function_dialog)
            episodeDialog!!.setContentView(R.layout.dialog_episode)
            episodeAdapter = EpisodeAdapter()
            episodeDialog!!.window?.setGravity(Gravity.END)
            episodeDialog!!.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val layoutManager = LinearLayoutManager(episodeDialog!!.context)
            val recyclerView = episodeDialog!!.findViewById<RecyclerView>(R.id.rv_episode)
            recyclerView.adapter = episodeAdapter
            recyclerView.layoutManager = layoutManager
            recyclerView.itemAnimator = null
            recyclerView.context.dividerBuilder()
                .colorRes(android.R.color.transparent).size(12, TypedValue.COMPLEX_UNIT_DIP)
                .showLastDivider().build().addTo(recyclerView)
            var reversed = false
            episodeAdapter?.setOnItemClickListener { adapter, _, position ->
                adapter.getItem(position)?.also {
                    episodeIndex = position
                    onSelectedEpisode?.invoke(position)
                }
            }
            val ivIcon = episodeDialog!!.findViewById<ImageView>(R.id.iv_icon)
            ivIcon.setOnClickListener {
                if (reversed) {
                    ivIcon.rotation = 0f
                    layoutManager.reverseLayout = false
                } else {
                    ivIcon.rotation = 180f
                    layoutManager.reverseLayout = true
                }
                reversed = !reversed
            }
        }
        if (!episodeDialog!!.isShowing) {
            episodeAdapter!!.submitList(list)
            episodeDialog!!.show()
            episodeAdapter?.notifyItem(episodeIndex)
        }
    }

    private fun configDanmakuWidget() {
        Log.w(TAG, "configDanmakuWidget: $this")
        val danmakuConfig = MkvUtils.danmakuConfig
        val danmuSwitch = findViewById<View?>(R.id.iv_danmu)

        danmuSwitch?.setBackgroundResource(getDanMuRes(danmakuConfig.isOpen))

        val danmuSetting = findViewById<View?>(R.id.iv_danmu_setting)
        danmuSetting?.visibility = if (danmakuConfig.isOpen) View.VISIBLE else View.INVISIBLE

        val danmuInput = findViewById<View?>(R.id.iv_danmu_input)
        danmuInput?.visibility = if (danmakuConfig.isOpen) View.VISIBLE else View.INVISIBLE

        val controller = danmaku.controller
        controller.setData(danmakuList)
        controller.config.text.setSize(danmakuConfig.textSize)
        controller.config.common.alpha = danmakuConfig.textArgb
        controller.config.scroll.setLineCount(danmakuConfig.textLineCount)
        if (danmakuConfig.isOpen) {
            controller.pause()
            controller.start(gsyVideoManager.currentPosition)
        }
    }

    private fun progressListener(progress: Long, secProgress: Long, currentPosition: Long, duration: Long) {
        val c = credits
        if (c != null && c.isOpen && c.closingTime * 1000 > duration - currentPosition) {
            onNextEpisode?.invoke()
        }
        // Past five minutes without an ad-free period: pause and show the full-screen ad
        if (!freeEpisode && isEnablePlayerAd() && freeDuration.isExpired() && currentPosition > 300_000L) {
            currentPlayer.apply {
                if (currentState != CURRENT_STATE_PAUSE) {
                    onVideoPause()
                    findViewById<View>(R.id.ll_full_ad)?.visibility = View.VISIBLE
                }
            }
            freeDuration = currentPlayer.freeDuration
        }
    }

    private fun showCreditsDialog() {
        if (creditsDialog == null) {
            creditsDialog = Dialog(context, R.style.video_function_dialog)
            val dialog = creditsDialog
            dialog!!.setContentView(R.layout.dialog_credits_settings)
            dialog.window?.setGravity(Gravity.END)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val switchCompat = dialog.findViewById<Switch>(R.id.switch_open)
            val openingCreditsTime = dialog.findViewById<TextView>(R.id.tv_opening_credits_time)
            val closingCreditsTime = dialog.findViewById<TextView>(R.id.tv_closing_credits_time)
            val sbOpeningCredits = dialog.findViewById<SeekBar>(R.id.sb_opening_credits)
            val sbClosingCredits = dialog.findViewById<SeekBar>(R.id.sb_closing_credits)
            val c = credits
            if (c != null) {
                switchCompat.isChecked = c.isOpen
                openingCreditsTime.text = dialog.context.getString(R.string.second, c.openingTime.toString())
                closingCreditsTime.text = dialog.context.getString(R.string.second, c.closingTime.toString())
                sbOpeningCredits.progress = c.openingTime.toInt()
                sbClosingCredits.progress = c.closingTime.toInt()
            }
            switchCompat.setOnClickListener {
                val credits = this.credits ?: Credits()
                credits.isOpen = switchCompat.isChecked
                onCreditsChange?.invoke(credits)
                if (this.credits == null) {
                    this.credits = credits
                }
            }
            val onSeekBarChangeListener = CreditsSeekBarListener(openingCreditsTime, dialog, closingCreditsTime, this)
            sbOpeningCredits.setOnSeekBarChangeListener(onSeekBarChangeListener)
            sbClosingCredits.setOnSeekBarChangeListener(onSeekBarChangeListener)
        }
        if (!creditsDialog!!.isShowing) {
            creditsDialog!!.show()
        }
    }

    private fun showSourceDialog() {
        val sourceCode = playerSource?.sourceCode
        if (sourceDialog == null) {
            sourceDialog = Dialog(context, R.style.video_function_dialog)
            val dialog = sourceDialog
            dialog!!.setContentView(R.layout.dialog_episode)
            playerSourceAdapter = PlayerSourceAdapter(sourceCode ?: "")
            dialog.window?.setGravity(Gravity.END)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            playerSourceAdapter!!.setOnItemClickListener { adapter, view, position ->
                adapter.getItem(position)?.apply {
                    playerSource = this
                    onSelectedSource?.invoke(this)
                    sourceDialog?.dismiss()
                }
            }
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.rv_episode)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = playerSourceAdapter
            recyclerView.itemAnimator = null
            dialog.findViewById<View>(R.id.iv_icon).visibility = View.GONE
            dialog.findViewById<View>(R.id.tv_title).visibility = View.GONE
        }
        if (!sourceDialog!!.isShowing) {
            playerSourceAdapter!!.submitList(detailsBean?.playerSource)
            sourceDialog!!.show()
        }
    }

    private fun showScaleDialog() {
        if (scaleDialog == null) {
            scaleDialog = Dialog(context, R.style.video_function_dialog)
            val scaleAdapter = ScaleAdapter(scaleIndex)
            val dialog = scaleDialog
            dialog!!.setContentView(R.layout.dialog_episode)
            dialog.window?.setGravity(Gravity.END)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.findViewById<TextView>(R.id.tv_title).text = "显示比例"
            val ivClose = dialog.findViewById<ImageView>(R.id.iv_icon)
            ivClose.setImageResource(R.drawable.ic_close_white)
            ivClose.setOnClickListener { dialog.dismiss() }
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.rv_episode)
            recyclerView.itemAnimator = null
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = scaleAdapter
            recyclerView.context.dividerBuilder()
                .colorRes(android.R.color.transparent).size(10, TypedValue.COMPLEX_UNIT_DIP)
                .showLastDivider().asSpace().build().addTo(recyclerView)
            scaleAdapter.setOnItemClickListener { adapter, _, position ->
                adapter.getItem(position)?.apply {
                    scaleIndex = position
                    GSYVideoType.setShowType(this.scale)
                    changeTextureViewShowType()
                    if (mTextureView != null) mTextureView.requestLayout()
                }
            }
        }
        if (!scaleDialog!!.isShowing) {
            scaleDialog!!.show()
        }
    }

    private fun showDanmakuDialog() {
        if (danmakuDialog == null) {
            danmakuDialog = Dialog(context, R.style.video_function_dialog)
            val danmakuArgbAdapter = DanmakuArgbAdapter()
            val dialog = danmakuDialog
            dialog!!.setContentView(R.layout.dialog_danmaku_settings)
            dialog.window?.setGravity(Gravity.END)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            val fontSmall = dialog.findViewById<ImageView>(R.id.iv_font_small)
            fontSmall.setOnClickListener {
                danmaku.controller.config.text.setSize(36f)
                val danmakuConfig = MkvUtils.danmakuConfig
                danmakuConfig.textSize = 36f
                MkvUtils.danmakuConfig = danmakuConfig
            }
            val fontNormal = dialog.findViewById<ImageView>(R.id.iv_font_normal)
            fontNormal.setOnClickListener {
                danmaku.controller.config.text.setSize(48f)
                val danmakuConfig = MkvUtils.danmakuConfig
                danmakuConfig.textSize = 48f
                MkvUtils.danmakuConfig = danmakuConfig
            }
            val fontLarge = dialog.findViewById<ImageView>(R.id.iv_font_large)
            fontLarge.setOnClickListener {
                danmaku.controller.config.text.setSize(54f)
                val danmakuConfig = MkvUtils.danmakuConfig
                danmakuConfig.textSize = 54f
                MkvUtils.danmakuConfig = danmakuConfig
            }

            val recyclerView = dialog.findViewById<RecyclerView>(R.id.rv_scope)
            recyclerView.itemAnimator = null
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
            recyclerView.adapter = danmakuArgbAdapter
            recyclerView.context.dividerBuilder()
                .colorRes(android.R.color.transparent).size(30, TypedValue.COMPLEX_UNIT_DIP)
                .showLastDivider().asSpace().build().addTo(recyclerView)
            danmakuArgbAdapter.setOnItemClickListener { adapter, _, position ->
                val lineCount = when (position) {
                    0 -> 4
                    1 -> 8
                    else -> 12
                }
                danmaku.controller.config.scroll.setLineCount(lineCount)
                val danmakuConfig = MkvUtils.danmakuConfig
                danmakuConfig.textLineCount = lineCount
                MkvUtils.danmakuConfig = danmakuConfig
            }
            val tvArgbProgress = dialog.findViewById<TextView>(R.id.tv_argb_progress)
            val sbArgb = dialog.findViewById<SeekBar>(R.id.sb_argb)
            tvArgbProgress.text = "${(MkvUtils.danmakuConfig.textArgb / 255f * 100).toInt()}%"
            sbArgb.progress = MkvUtils.danmakuConfig.textArgb

            val onSeekBarChangeListener = DanmakuArgbSeekBarListener(tvArgbProgress, this)
            sbArgb.setOnSeekBarChangeListener(onSeekBarChangeListener)
        }
        if (!danmakuDialog!!.isShowing) {
            danmakuDialog!!.show()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isLinkScroll && !mIfCurrentIsFullscreen) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onPrepared() {
        super.onPrepared()
        val c = credits
        if (c != null && c.isOpen) {
            val openingTime = c.openingTime * 1000L
            val history = playerHistory
            if (history != null && history.playProgress > openingTime && history.episodeIndex == episodeIndex) {
                gsyVideoManager.seekTo(history.playProgress)
                val danmakuConfig = MkvUtils.danmakuConfig
                if (danmakuConfig.isOpen) {
                    danmaku.controller.clear()
                    danmaku.controller.start(history.playProgress)
                }
            } else {
                gsyVideoManager.seekTo(openingTime)
            }
        } else {
            playerHistory?.apply {
                if (this.episodeIndex == this@CSPlayer.episodeIndex) {
                    gsyVideoManager.seekTo(this.playProgress)
                    val danmakuConfig = MkvUtils.danmakuConfig
                    if (danmakuConfig.isOpen) {
                        danmaku.controller.clear()
                        danmaku.controller.start(this.playProgress)
                    }
                }
            }
        }
    }

    override fun setTextAndProgress(secProgress: Int) {
        super.setTextAndProgress(secProgress)
    }

    private fun freePlay() {
        if (!freeDuration.isExpired()) {
            currentPlayer.apply {
                onVideoResume()
                showAdWidget()
                findViewById<View?>(R.id.ll_full_ad)?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCompletion() {
        super.onCompletion()
        danmaku.controller.stop()
        danmaku.controller.clear()
        freeEpisode = false
    }

    override fun onAutoCompletion() {
        super.onAutoCompletion()
        onNextEpisode?.invoke()
        danmaku.controller.stop()
        danmaku.controller.clear()
        freeEpisode = false
    }

    override fun onVideoPause() {
        super.onVideoPause()
        setStateAndUi(CURRENT_STATE_PAUSE)
    }

    override fun updateStartImage() {
        val imageView = currentPlayer.startButton as? ImageView
        if (imageView != null) {
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    imageView.setImageResource(R.drawable.ic_pause)
                    if (MkvUtils.danmakuConfig.isOpen) {
                        danmaku.controller.start(gsyVideoManager.currentPosition)
                    }
                }

                CURRENT_STATE_PLAYING_BUFFERING_START -> {
                    if (MkvUtils.danmakuConfig.isOpen) {
                        danmaku.controller.start(gsyVideoManager.currentPosition)
                    }
                }

                else -> {
                    danmaku.controller.pause()
                    imageView.setImageResource(R.drawable.ic_play)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return if (mIfCurrentIsFullscreen) R.layout.player_full else R.layout.player_normal
    }

    override fun changeUiToPreparingShow() {
        super.changeUiToPreparingShow()
        setViewShowState(mBottomContainer, View.INVISIBLE)
        loadingAnimation()
        if (tvLoading.visibility != View.VISIBLE) {
            tvLoading.visibility = View.VISIBLE
            loadingStr.clear()
        }
        loadingStr.append("加载视频...\n")
        tvLoading.text = loadingStr
    }

    override fun changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow()
        loadingAnimation()
        if (MkvUtils.danmakuConfig.isOpen) {
            danmaku.controller.pause()
            danmaku.controller.start(gsyVideoManager.currentPosition)
        }
    }

    private fun loadingAnimation() {
        (mLoadingProgressBar as? LottieAnimationView)?.playAnimation()
    }

    override fun changeUiToError() {
        super.changeUiToError()
        Log.w(TAG, "changeUiToError: ")
        loadingStr.append("加载错误...\n")
        tvLoading.text = loadingStr
        freeEpisode = false
        changeSource()
    }

    // Shows the error panel and, when more than one source exists, switches to the next one after a 3s countdown
    private fun changeSource() {
        scope = MainScope()
        scope?.launch {
            rlError.visibility = View.VISIBLE
            tvRetry.setOnClickListener {
                hideErrorTip()
                if (isAnalysisError) {
                    isAnalysisError = false
                    playerSource?.apply {
                        onSelectedSource?.invoke(this)
                    }
                } else {
                    prepareVideo()
                }
            }
            val playerSources = detailsBean?.playerSource
            if (playerSources != null && playerSources.size == 1) {
                tvNextSource.visibility = View.GONE
                return@launch
            }
            tvNextSource.setOnClickListener {
                hideErrorTip()
                nextSource()
            }

            tvNextSource.text = "切换源3s"
            for (second in 3 downTo 1) {
                tvNextSource.text = "切换源${second}s"
                delay(1000L)
            }
            hideErrorTip()
            nextSource()
        }
    }

    private fun nextSource() {
        val sources = detailsBean?.playerSource
        if (sources.isNullOrEmpty())
            return

        val index = sources.indexOf(playerSource)
        var nextIndex = index + 1

        if (nextIndex >= sources.size) nextIndex = 0

        val nextSource = sources[nextIndex]
        playerSource = nextSource

        playerSourceAdapter?.notifyItem(nextSource.sourceName)

        onSelectedSource?.invoke(nextSource)
    }

    fun hideErrorTip() {
        scope?.cancel()
        rlError.visibility = View.INVISIBLE
    }

    fun adErrorPlayback() {
        freeEpisode = true
        llAd.visibility = View.INVISIBLE
        findViewById<View>(R.id.ll_full_ad)?.visibility = View.INVISIBLE
        onVideoResume()
    }

    fun keepPlayback() {
        if (freeEpisode) {
            llAd.visibility = View.INVISIBLE
            findViewById<View?>(R.id.ll_full_ad)?.visibility = View.INVISIBLE
        }
    }

    fun setLoadingStr(str: AnalysisState) {
        when (str) {
            is AnalysisState.Success -> loadingStr.append("解析成功...\n")
            is AnalysisState.Loading -> {
                onVideoReset()
                danmaku.controller.clear()
                loadingStr.clear()
                loadingStr.append("解析视频...\n")
                if (tvLoading.visibility != View.VISIBLE) {
                    tvLoading.visibility = View.VISIBLE
                }
                if (rlError.visibility == View.VISIBLE) {
                    hideErrorTip()
                }
            }
            is AnalysisState.Error -> {
                isAnalysisError = true
                loadingStr.append("解析失败...\n")
                changeSource()
            }
        }
        tvLoading.text = loadingStr
    }

    override fun changeUiToPlayingShow() {
        if (inPIP) {
            changeUiToClear()
            return
        }
        super.changeUiToPlayingShow()
        showAdWidget()
        loadingAnimation()
        loadingStr.clear()
        tvLoading.text = ""
        tvLoading.visibility = View.INVISIBLE
    }

    override fun changeUiToCompleteShow() {
        super.changeUiToCompleteShow()
        setTextAndProgress(0, true)
    }

    override fun changeUiToCompleteClear() {
        super.changeUiToCompleteClear()
        setTextAndProgress(0, true)
        Log.w(TAG, "changeUiToCompleteClear: ")
    }

    override fun getEnlargeImageRes(): Int {
        return R.drawable.ic_fullscreen
    }

    override fun getShrinkImageRes(): Int {
        return R.drawable.ic_normal_screen
    }

    override fun getCurrentPlayer(): CSPlayer {
        return super.getCurrentPlayer() as CSPlayer
    }

    override fun getVolumeLayoutId(): Int {
        return R.layout.dialog_video_volume
    }

    override fun getBrightnessLayoutId(): Int {
        return R.layout.dialog_brightness_volume
    }

    override fun getBrightnessTextId(): Int {
        return R.id.brightness_progressbar
    }

    override fun showBrightnessDialog(percent: Float) {
        Log.w(TAG, "showBrightnessDialog: $percent")
        super.showBrightnessDialog(percent)
        mBrightnessDialog.findViewById<ProgressBar>(brightnessTextId).progress = (percent * 100).toInt()
    }

    fun setDanmakuData(list: List<TextData>) {
        Log.w(TAG, "setDanmakuData: $this")
        this.danmakuList = list
        danmaku.controller.setData(list)
        val danmakuConfig = MkvUtils.danmakuConfig
        if (gsyVideoManager.isPlaying && danmakuConfig.isOpen) {
            danmaku.controller.pause()
            danmaku.controller.start(gsyVideoManager.currentPosition)
        }
    }

    override fun cloneParams(from: GSYBaseVideoPlayer, to: GSYBaseVideoPlayer) {
        super.cloneParams(from, to)
        val sp = from as CSPlayer
        val tp = to as CSPlayer
        tp.speedIndex = sp.speedIndex

        tp.detailsBean = sp.detailsBean
        tp.playerSource = sp.playerSource
        tp.episodeIndex = sp.episodeIndex
        tp.onNextEpisode = sp.onNextEpisode
        tp.onPictureInPictureClick = sp.onPictureInPictureClick
        tp.onSelectedSource = sp.onSelectedSource
        tp.onSelectedEpisode = sp.onSelectedEpisode
        tp.danmakuList = sp.danmakuList
        tp.credits = sp.credits
        tp.onCreditsChange = sp.onCreditsChange
        tp.playerHistory = sp.playerHistory
        tp.localPlayer = sp.localPlayer
        tp.scaleIndex = sp.scaleIndex
        tp.freeDuration = sp.freeDuration
        tp.isAnalysisError = sp.isAnalysisError

        tp.onAdClick = sp.onAdClick

        tp.onScreenMirrorClick = sp.onScreenMirrorClick

        tp.onChangeCastClick = sp.onChangeCastClick
        tp.onExitCastClick = sp.onExitCastClick
        tp.onDanmakuInputClick = sp.onDanmakuInputClick


        tp.freeEpisode = sp.freeEpisode

        sp.danmaku.controller.pause()

        tp.configDanmakuWidget()
        tp.showAdWidget()
        tp.showAdLayout()
        tp.initLocalConfig()
        tp.setVideoSize()
        tp.keepPlayback()

        if (tp.isIfCurrentIsFullscreen) {
            tp.backButton.expandTouchView()
        }
    }

    fun danmakuSwitch(isOpen: Boolean) {
        if (isOpen) {
            danmaku.controller.setData(danmakuList)
            danmaku.controller.start(gsyVideoManager.getPlayer().currentPosition)
        } else {
            danmaku.controller.stop()
            danmaku.controller.clear()
        }
    }

    private fun showAdLayout() {
        if (isEnablePlayerAd() && MkvUtils.freeDuration.isExpired()
            && gsyVideoManager.currentPosition > 300_000L
        ) {
            findViewById<View?>(R.id.ll_full_ad)?.visibility =
                View.VISIBLE
        }
    }

    private fun showAdWidget() {
        if (!freeEpisode && isEnablePlayerAd()) {
            llAd.visibility =
                if (!MkvUtils.freeDuration.isExpired()
                ) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun onVideoResume() {
        if (isCast())
            return
        super.onVideoResume()
    }

    override fun resolveNormalVideoShow(
        oldF: View,
        vp: ViewGroup,
        gsyVideoPlayer: GSYVideoPlayer
    ) {
        val player = gsyVideoPlayer as CSPlayer
        player.dismissProgressDialog()
        player.dismissVolumeDialog()
        player.dismissBrightnessDialog()

        speedIndex = player.speedIndex
        episodeIndex = player.episodeIndex
        playerSource = player.playerSource
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
        Log.w(TAG, "resolveNormalVideoShow: $this $player")
    }

    private fun setVideoSize() {
        if (currentVideoWidth > 0 && currentVideoHeight > 0) {
            tvVideoSize?.apply {
                text = String.format(
                    context.getString(R.string.video_size),
                    currentVideoWidth.toString(),
                    currentVideoHeight.toString()
                )
            }
        }
    }

    override fun onVideoSizeChanged() {
        super.onVideoSizeChanged()
        setVideoSize()
    }

    fun visDanmaku(isVisible: Boolean) {
        danmaku.visibility = if (!isVisible) View.INVISIBLE else View.VISIBLE
    }

    fun getDanmakuController(): DanmakuController {
        return danmaku.controller
    }

    override fun lockTouchLogic() {
        super.lockTouchLogic()
        val res = if (mLockCurScreen) R.drawable.ic_screen_lock else R.drawable.ic_screen_unlock
        mLockScreen.setImageResource(res)
    }

    private val loadingStr = StringBuilder()

    fun rewardArrived() {
        val currentTimeMillis = System.currentTimeMillis()
        val userFreeDuration = MkvUtils.userInfo?.user?.freeDuration
        val adDuration = MkvUtils.commonConfig?.adConfig?.duration
        val hour = if (userFreeDuration != null && userFreeDuration > 0) userFreeDuration else {
            if (adDuration != null && adDuration > 0) adDuration else 24
        }
        freeDuration = currentTimeMillis + hour * 3_600_000L
        MkvUtils.freeDuration = freeDuration
        freePlay()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        speedDialog?.dismiss()
        episodeDialog?.dismiss()
        sourceDialog?.dismiss()
        creditsDialog?.dismiss()
        danmakuDialog?.dismiss()
        scaleDialog?.dismiss()
        speedDialog = null
        sourceDialog = null
        episodeDialog = null
        creditsDialog = null
        danmakuDialog = null
        scaleDialog = null
        danmaku.controller.stop()
        danmaku.controller.clear()
        scope?.cancel()
        Log.w(TAG, "onDetachedFromWindow: ")
    }
}
