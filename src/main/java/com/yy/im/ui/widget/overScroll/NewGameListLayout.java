/*
 * A vertical card that inflates a tip text and a horizontal game RecyclerView, and adds a
 * horizontal bounce over-scroll effect to that list. showWithAnimation either plays an enter
 * animation or hides the card. The animation callbacks toggle the loading view, the content view
 * and the drawer lock, each only when it is set. A game list stored by setGameList is what
 * containsGame searches. On detach, the recycler is unbound from the listener if one is set.
 */
package com.yy.im.ui.widget.overScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.ui.widget.overscroll.HorizontalOverScrollBounceEffectDecorator;
import com.yy.appbase.ui.widget.overscroll.IOverScrollDecor;
import com.yy.appbase.ui.widget.overscroll.RecyclerViewOverScrollDecorAdapter;
import com.yy.base.memoryrecycle.views.YYLinearLayout;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.im.R;
import com.yy.im.ui.adapter.RecyclerBinder;

import java.util.List;

/**
 * @Description 游戏快捷列表
 */
public class NewGameListLayout extends YYLinearLayout {

    /**
     * Both shorter constructors chain to the three-argument one, so inflation and setup happen in
     * one place.
     */
    public NewGameListLayout(@NonNull Context context) {
        this(context, null);
    }

    public NewGameListLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewGameListLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated children belong to this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.im_new_game_list_layout, this, true);
        setBackgroundResource(R.drawable.ico_im_game_focus_card_shadow);
        rootLayout = this;

        setOrientation(LinearLayout.VERTICAL);
        tipText = findViewById(R.id.game_list_tip);

        gameRecycler = findViewById(R.id.game_list_recyclerview);
        // Items run left to right; the false argument keeps the order unreversed.
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        gameRecycler.setLayoutManager(manager);

        // Wraps the recycler in an adapter so the decorator can detect its edges and bounce
        // horizontally; the decorator is kept in a field.
        overScrollDecor = new HorizontalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(gameRecycler));

    }

    private View loadingView;
    private View contentView;
    /**
     * When set, it is unbound from gameRecycler on detach.
     */
    private RecyclerBinder listener;
    private IOverScrollDecor overScrollDecor;

    private RecyclerView gameRecycler;

    private LinearLayout rootLayout;
    private DrawerLayout drawerLayout;
    private TextView tipText;

    private List<GameInfo> gameList;

    /** 加载动画完成后是否需要保持隐藏加载中 view*/
    private boolean keepLoadingHidden;

    /**
     * show=true sets VISIBLE, plays the enter animation and reveals the content when it ends;
     * show=false hides the layout.
     */
    public void showWithAnimation(boolean show) {
        if (show) {
            setVisibility(VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.game_list_layout_enter_anim);
            anim.setInterpolator(new DecelerateInterpolator());
            // The listener is attached after startAnimation on the same Animation object, so its
            // start and end callbacks still apply to this run.
            startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The loading view stays hidden while the card slides in.
                    if (loadingView != null) {
                        loadingView.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // loadingView, contentView and drawerLayout are skipped when not assigned.
                    if (loadingView != null) {
                        // Once the animation ends, the loading view comes back unless
                        // keepLoadingHidden asks for it to stay gone.
                        loadingView.setVisibility(keepLoadingHidden ? GONE : VISIBLE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(VISIBLE);
                    }
                    if (drawerLayout != null) {
                        // The drawer is unlocked only after the animation has finished.
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            // Hiding is immediate; no animation is played and the child views are left as they
            // are.
            setVisibility(GONE);
        }
    }

    public void setGameList(List<GameInfo> gameList) {
        // Stores the list reference itself; containsGame reads this list.
        this.gameList = gameList;
    }

    /**
     * 判断gid对应的游戏是否在列表中
     *
     */
    public boolean containsGame(GameInfo gameInfo) {
        // Returns false for a null or empty list and for a null argument.
        if (gameList != null && gameList.size() > 0 && gameInfo != null) {
            for (GameInfo game : gameList) {
                // Matches by gid alone and skips entries whose gid is null; a null gid on the
                // argument never matches, because equals(null) is false.
                if (game != null && game.gid != null && game.gid.equals(gameInfo.gid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The recycler is unbound before super detaches.
        if (listener != null) {
            listener.unbind(gameRecycler);
        }
        super.onDetachedFromWindow();
    }
}
