/*
 * Base mapper from message type to layout id for one session type. The constructor runs
 * initLayouts, and subclasses fill the map there through putLayoutId. A repeated msgType replaces
 * its earlier layout id.
 */
package com.yy.im.session;

import com.yy.appbase.kvomodule.module.ISessionMsgUIMapper;

import java.util.HashMap;
import java.util.Map;

public abstract class SessionLayoutMapper implements ISessionMsgUIMapper {

    Map<Integer, Integer> layoutIds = new HashMap<>();

    @Override
    public Map<Integer, Integer> getLayoutIds() {
        return layoutIds;
    }

    private int type;

    /**
     * layoutIds is created by its field initializer before this body runs, so initLayouts can call
     * putLayoutId. Fields of the subclass are not yet initialized at that point.
     */
    public SessionLayoutMapper(int type) {
        this.type = type;
        initLayouts();
    }

    abstract void initLayouts();

    public void putLayoutId(int msgType, int layoutId) {
        layoutIds.put(msgType, layoutId);
    }

    @Override
    public int getType() {
        return type;
    }
}
