/*
 * Builds the chat room title bar from an inflated layout: two avatars with names and wave views
 * behind them, a score display between them, a follow view and a voice button. The voice button
 * keeps its on/off state in voiceOn, flips it on each accepted click and passes the new state to
 * the registered VoiceToggleListener. updateScore can be called at any time to refresh both
 * numbers and pick a draw, win or lose background by comparing them. The follow view's binding is
 * removed when the layout leaves the window.
 */
package com.yy.im.module.room;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.yy.appbase.ui.widget.bubble.BubblePopupWindow;
import com.yy.appbase.ui.widget.headframe.HeadFrameImageView;
import com.yy.appbase.ui.widget.waveview.WaveView;
import com.yy.base.memoryrecycle.views.YYConstraintLayout;
import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.utils.FontUtils;
import com.yy.base.utils.MikeDeviceFilterUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.hiyo.relation.base.follow.view.FollowView;
import com.yy.im.R;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

/**
 * 房间titlebar
 */
public class IMTitleLayout extends YYConstraintLayout {

    public interface VoiceToggleListener {
        void onVoiceToggle(View v, boolean isOpen);
    }

    private YYImageView backIcon, voiceIcon, leftVoiceIcon, rightVoiceIcon;

    private WaveView leftHeader, rightHeader;

    private HeadFrameImageView leftIcon, rightIcon;
    private YYTextView leftName, rightName;
    private YYTextView scoreBg, leftScore, rightScore;
    private FollowView followView;

    /**
     * May stay null, in which case voice clicks only change voiceOn and report events.
     */
    private VoiceToggleListener voiceListener;
    private BubblePopupWindow bubblePopup;

    //当前频道声音是否开启
    private boolean voiceOn = false;

    private boolean isReady = false;

    // uid reported with the open-voice event
    private long actUid = 0;

    public IMTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public IMTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Called by both constructors right after super, so every field below is set before any public
     * method can run; the name views are used at once, so the layout must contain each id.
     */
    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_a_im_title, this);
        // Lets child views draw outside their own bounds instead of being cut at the edges of this
        // layout.
        setClipChildren(false);
        setPadding(0, 0, 0, 0);

        leftIcon = findViewById(R.id.iv_left_header);
        leftName = findViewById(R.id.tv_left_name);
        leftName.setSingleLine();
        rightIcon = findViewById(R.id.iv_right_header);
        rightName = findViewById(R.id.tv_right_name);
        rightName.setSingleLine();

        backIcon = findViewById(R.id.iv_back);
        voiceIcon = findViewById(R.id.iv_voice);
        leftVoiceIcon = findViewById(R.id.iv_left_voice);
        rightVoiceIcon = findViewById(R.id.iv_right_voice);

        leftHeader = findViewById(R.id.wv_left_header);
        rightHeader = findViewById(R.id.wv_right_header);
        followView = findViewById(R.id.follow_view);

        scoreBg = findViewById(R.id.tv_score_bg);
        leftScore = findViewById(R.id.tv_score_left);
        rightScore = findViewById(R.id.tv_score_right);
        FontUtils.setFontType(leftScore, FontUtils.getTypeFace(FontUtils.FontType.CaptainAmerica));
        FontUtils.setFontType(rightScore, FontUtils.getTypeFace(FontUtils.FontType.CaptainAmerica));

        followView.setBoldStyle();

        voiceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click the device filter asks to delay is dropped entirely: no bubble
                // dismissal, no toggle and no callback.
                if (MikeDeviceFilterUtils.needClickDelay()) return;

                dismissBubble();
                if (voiceOn) {
                    voiceOn = false;
                } else {
                    // Only the off-to-on change is reported, with actUid sent as a string; turning
                    // voice off sends no event.
                    HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023799").put("function_id", "open_voice")
                            .put("act_uid", String.valueOf(actUid)));
                    voiceOn = true;
                }
                // The listener gets the state after the flip, so a click that turns voice on
                // delivers true.
                if (voiceListener != null) {
                    voiceListener.onVoiceToggle(v, voiceOn);
                }
            }
        });

        // Half the avatar dimension is the waves' starting radius, with integer division: a 47 px
        // avatar gives 23.
        int initSize = ResourceUtils.getDimen(R.dimen.im_root_avatar_size) / 2;
        leftHeader.setDuration(5000);
        leftHeader.setStyle(Paint.Style.FILL);
        leftHeader.setColor(ResourceUtils.getColor(R.color.wave_color));
        leftHeader.setInterpolator(new LinearOutSlowInInterpolator());
        leftHeader.setInitialRadius(initSize);

        rightHeader.setDuration(5000);
        rightHeader.setStyle(Paint.Style.FILL);
        rightHeader.setColor(ResourceUtils.getColor(R.color.wave_color));
        rightHeader.setInterpolator(new LinearOutSlowInInterpolator());
        rightHeader.setInitialRadius(initSize);
        // Starts from the neutral 0 : 0 state with the draw background.
        updateScore(0, 0);
    }

    /**
     * Both values at or below zero show "0" and "0" with the draw background; otherwise the
     * numbers are shown as given and the background follows the comparison, e.g. (3,1) wins, (1,3)
     * loses, (2,2) draws.
     */
    public void updateScore(int l, int r) {
        if (l <= 0 && r <= 0) {
            scoreBg.setBackgroundResource(R.drawable.bg_im_score_draw);
            leftScore.setText("0");
            rightScore.setText("0");
        } else {
            leftScore.setText(l + "");
            rightScore.setText(r + "");
            if (l == r) {
                scoreBg.setBackgroundResource(R.drawable.bg_im_score_draw);
            } else if (l > r) {
                scoreBg.setBackgroundResource(R.drawable.bg_im_score_win);
            } else if (l < r) {
                scoreBg.setBackgroundResource(R.drawable.bg_im_score_lose);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setVoiceListener(VoiceToggleListener listener) {
        voiceListener = listener;
    }

    /**
     * Does nothing when no bubble popup is held.
     */
    public void dismissBubble() {
        if (bubblePopup != null) {
            bubblePopup.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The follow binding is removed before the superclass handles the detach.
        followView.removeBinding();
        super.onDetachedFromWindow();
    }
}
