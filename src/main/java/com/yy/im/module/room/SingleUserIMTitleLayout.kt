/*
 * Builds the title bar for a one-to-one chat, with a back button, the peer's framed avatar and
 * wave ring, the peer's name, a peer mic icon, a toggle for the local user's voice and a follow
 * button. Every constructor inflates the layout and caches the child views through initViews, so
 * the view fields are set before any public setter runs. bindUser stores targetUid, which is read
 * by the follow listener and by the voice statistic. The wave depends on two flags: myVoiceOpen,
 * changed by the toggle and by setMyVoiceStatus, and micOpen, changed by setMicStatus. The wave
 * starts only when both flags are true and setMicStatus receives type 2.
 */
package com.yy.im.module.room

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.extensions.setGone
import com.yy.appbase.extensions.setVisible
import com.yy.appbase.ui.widget.headframe.HeadFrameImageView
import com.yy.appbase.ui.widget.waveview.WaveView
import com.yy.base.env.RuntimeContext
import com.yy.base.featurelog.FeatureLog
import com.yy.base.imageloader.ImageLoader
import com.yy.base.imageloader.view.RecycleImageView
import com.yy.base.memoryrecycle.views.YYConstraintLayout
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.utils.MikeDeviceFilterUtils
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.YYImageUtils
import com.yy.hiyo.relation.base.data.Relation
import com.yy.hiyo.relation.base.data.RelationInfo
import com.yy.hiyo.relation.base.follow.FollowerUtils
import com.yy.hiyo.relation.base.follow.view.IFollowClickInterceptor
import com.yy.hiyo.relation.base.follow.view.IFollowStatusListener
import com.yy.im.R
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

import kotlin.LazyThreadSafetyMode

class SingleUserIMTitleLayout : YYConstraintLayout {

    private var backView: YYImageView? = null
    private var headFrameView: HeadFrameImageView? = null
    private var rightVoiceView: YYImageView? = null
    private var myVoiceView: YYImageView? = null
    private var nameView: YYTextView? = null

    private var waveView: WaveView? = null

    /**
     * Local voice state. A click on myVoiceView flips it, and setMyVoiceStatus overwrites it with
     * types 1 and 0.
     */
    private var myVoiceOpen = false
    /**
     * Set to true by setMicStatus(1) and to false by setMicStatus(0); types 2 and 3 leave it
     * unchanged.
     */
    private var micOpen = false

    /**
     * Uid of the bound peer. It stays 0 until bindUser receives a non-null user.
     */
    private var targetUid = 0L

    private var voiceListener: VoiceToggleListener? = null

    /**
     * Resolved on first use without locking. The first access is in setupFollowView during
     * construction, after initViews has inflated the layout.
     */
    private val followView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<SimpleMessageFollowView>(R.id.follow_view)
    }

    // 关注按钮被点击时执行的动作
    var followClickAction: (() -> Unit)? = null

    /**
     * Receives the clicked view and the new local voice state after each toggle that passes the
     * click-delay check.
     */
    interface VoiceToggleListener {
        fun onVoiceToggled(v: View, isOpen: Boolean)
    }

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * The layout is inflated into this view before anything else, because the setup calls that
     * follow dereference the cached children and followView.
     */
    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_im_title_single_user_layout, this, true)
        backView = findViewById<View>(R.id.iv_back) as YYImageView
        headFrameView = findViewById<View>(R.id.iv_right_header) as HeadFrameImageView
        rightVoiceView = findViewById<View>(R.id.iv_right_voice) as YYImageView
        waveView = findViewById<View>(R.id.wv_right_header) as WaveView
        myVoiceView = findViewById<View>(R.id.iv_voice) as YYImageView
        nameView = findViewById<View>(R.id.tv_right_name) as YYTextView
        rightVoiceView = findViewById<View>(R.id.iv_right_voice) as YYImageView
        setupWaveView()
        setupFollowView()
        setupVoiceButton()
        setBackgroundColor(ResourceUtils.getColor(R.color.c_fdfdfd))
    }

    private fun setupWaveView() {
        // Half of the avatar size becomes the wave's initial radius; for example, a 40px avatar
        // dimension gives a 20px starting radius.
        val strokeWith = ResourceUtils.getDimen(R.dimen.im_root_avatar_size) / 2
        waveView?.apply {
            setDuration(5000L)
            setStyle(Paint.Style.FILL)
            setColor(ResourceUtils.getColor(R.color.wave_color))
            setInterpolator(LinearOutSlowInInterpolator())
            setInitialRadius(strokeWith)
        }
    }

    private fun setupFollowView() {
        followView.setFollowStatusListener(object : IFollowStatusListener {
            override fun updateFollowStatus(followStatus: RelationInfo, oldStatus: Relation?) {
                // Updates for any uid other than the bound peer are ignored; before bindUser runs,
                // only uid 0 would pass.
                if (followStatus.uid != targetUid) return
                // If the peer is already followed, the button is hidden. Otherwise it is shown and
                // a show event with the peer uid is reported.
                if (followStatus.isFollow) {
                    followView.setGone()
                } else {
                    followView.setVisible()
                    HiidoStatis.reportEvent(
                        HiidoEvent.obtain()
                            .eventId("20023799")
                            .put("function_id", "follow_btn_show")
                            .put("act_uid", followStatus.uid.toString())
                    )
                }
            }
        })
        // Gives callers a hook on each follow click. The interceptor returns false whether or not
        // followClickAction is set.
        followView.setClickInterceptor(object : IFollowClickInterceptor {
            override fun interceptor(followStatus: RelationInfo): Boolean {
                followClickAction?.invoke()
                return false
            }
        })
    }

    private fun setupVoiceButton() {
        myVoiceView?.setOnClickListener {
            // If the device click-delay check rejects the click, nothing changes: the flag, the
            // statistic and the listener are all skipped.
            if (MikeDeviceFilterUtils.needClickDelay()) {
                return@setOnClickListener
            }
            // The flag is flipped here before the listener is told. The icon is not changed here;
            // only setMyVoiceStatus changes it.
            myVoiceOpen = !myVoiceOpen
            if (myVoiceOpen) {
                // Only the switch to open is reported, with the peer uid.
                HiidoStatis.reportEvent(
                    HiidoEvent.obtain()
                        .eventId("20023799")
                        .put("function_id", "open_voice")
                        .put("act_uid", targetUid.toString())
                )
            }
            voiceListener?.onVoiceToggled(it, myVoiceOpen)
        }
    }

    /**
     * An empty url leaves any existing frame in place.
     */
    fun setHeadFrame(headFrameUrl: String) {
        if (headFrameUrl.isNotEmpty()) {
            headFrameView?.setHeadFrame(headFrameUrl)
        }
    }

    fun setBackClickListener(listener: View.OnClickListener) {
        backView?.setOnClickListener(listener)
    }

    /**
     * Updates the peer mic icon first, then micOpen and the wave. For example, setMicStatus(1)
     * followed by setMicStatus(2) while myVoiceOpen is true starts the wave, and a later type 0 or
     * 3 stops it.
     */
    fun setMicStatus(type: Int) {
        updateMicIcon(rightVoiceView!!, type)
        when (type) {
            0 -> {
                micOpen = false
                stopWave()
            }
            3 -> {
                stopWave()
            }
            1 -> {
                micOpen = true
            }
            // Type 2 never changes the flags. It only starts the wave when both the local voice
            // and the peer mic are open. Types outside 0 to 3 do nothing.
            2 -> {
                if (myVoiceOpen && micOpen) {
                    startWave()
                }
            }
        }
    }

    /**
     * The voice_status tag remembers the last explicit icon state so that type 3 can restore it.
     * After type 1 the tag is 1, so type 3 shows the open icon. With tag 0 or no tag, type 3 shows
     * the closed icon. Type 2 leaves the icon alone.
     */
    private fun updateMicIcon(iconView: YYImageView, type: Int) {
        when (type) {
            0 -> {
                iconView.setBackgroundResource(R.drawable.im_title_mic_portrait_close)
                iconView.setTag(R.id.voice_status, 0)
            }
            3 -> {
                val value = iconView.getTag(R.id.voice_status)
                // The type check also covers a missing tag or a tag of another kind; both fall to
                // the closed icon.
                if (value != null && value is Int && value == 1) {
                    iconView.setBackgroundResource(R.drawable.im_title_portrati_mic_open)
                } else {
                    iconView.setBackgroundResource(R.drawable.im_title_mic_portrait_close)
                }
            }
            1 -> {
                iconView.setBackgroundResource(R.drawable.im_title_portrati_mic_open)
                iconView.setTag(R.id.voice_status, 1)
            }
        }
    }

    private fun startWave() {
        waveView?.start()
    }

    private fun stopWave() {
        waveView?.stop()
    }

    fun setHeadFrameClickListener(listener: View.OnClickListener) {
        headFrameView?.setOnClickListener(listener)
    }

    fun setVoiceListener(listener: VoiceToggleListener) {
        voiceListener = listener
    }

    /**
     * A null user only clears the name. The avatar, the follow binding and targetUid keep their
     * previous values.
     */
    fun bindUser(user: UserInfoBean?) {
        if (user != null) {
            targetUid = user.uid
            nameView?.text = user.nick
            loadAvatar(headFrameView?.circleImageView, user)
            // targetUid is assigned before this call, so status updates for this peer pass the uid
            // check in the follow listener.
            followView.bindFollowStatus(targetUid, FollowerUtils.enterType2ePath(15.toString()))
        } else {
            nameView?.text = ""
        }
    }

    /**
     * Public so callers can load an avatar into other image views. A null user gets the default
     * female avatar.
     */
    fun loadAvatar(imageView: RecycleImageView?, user: UserInfoBean?) {
        if (user == null) {
            imageView?.setImageResource(R.drawable.icon_avatar_default_female)
        } else {
            // A sex value of 1 picks the male placeholder, and any other value picks the female
            // one. The chosen drawable is passed as both default arguments, and the url gets the
            // thumbnail postfix for 75.
            val defaultId = if (user.sex == 1) R.drawable.icon_avatar_default_male else R.drawable.icon_avatar_default_female
            ImageLoader.loadImage(imageView, user.avatar + YYImageUtils.getThumbnailPostfix(75), defaultId, defaultId)
        }
    }

    /**
     * Sets the local voice state from outside and keeps myVoiceOpen in step with the icon. Type 1
     * turns both on and type 0 turns both off. Types 2 and 3 leave them unchanged, and type 2 only
     * logs.
     */
    fun setMyVoiceStatus(type: Int) {
        // Logging happens only in debuggable builds when FeatureLog.isLogLevelBlowInfo is true.
        if (RuntimeContext.sIsDebuggable && FeatureLog.isLogLevelBlowInfo()) {
            FeatureLog.i("FTVoice", "updateMyVoiceStatus status = $type")
        }
        when (type) {
            1 -> {
                myVoiceOpen = true
                myVoiceView?.setImageResource(R.drawable.im_title_my_voice_on)
            }
            3 -> {
            }
            0 -> {
                myVoiceOpen = false
                myVoiceView?.setImageResource(R.drawable.im_title_my_voice_off)
            }
            2 -> if (RuntimeContext.sIsDebuggable && FeatureLog.isLogLevelBlowInfo()) {
                FeatureLog.i("FTVoice", "updateMyVoiceStatus mIsVoiceOpen = $myVoiceOpen")
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the follow binding made in bindUser once the view leaves the window.
        followView.removeBinding()
    }
}
