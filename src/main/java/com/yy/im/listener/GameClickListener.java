package com.yy.im.listener;

import com.yy.hiyo.game.base.bean.GameInfo;

/**
 * <p/> Description:游戏点击监听器
 *
 */
public interface GameClickListener {

    /**
     * 游戏点击
     */
    void onGameClick(GameInfo gameInfo, int position, int source, int sign);
}
