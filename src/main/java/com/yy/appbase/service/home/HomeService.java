package com.yy.appbase.service.home;

import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.deeplink.data.DeepLinkChannelParam;
import com.yy.framework.core.MsgDispatcher;

/**
 * The home module's service, plainly: the home page shows no tab of its own here (state null),
 * and opening the channels tab sends TO_HOME_CHANNEL_TAB (arg1: type, obj: the param) for the home
 * module.
 */
public class HomeService implements IHomeService {
    /**
     * Never set here, so getCurrentPageType is always null and observers of currentPageState never
     * hear a state.
     */
    private final MutableLiveData<IMainPageState> mState = new MutableLiveData<>();

    @Override
    public PageType getCurrentPageType() {
        IMainPageState state = mState.getValue();
        return state == null ? null : state.getType();
    }

    @Override
    public LiveData<IMainPageState> currentPageState() {
        return mState;
    }

    @Override
    public void toChannel(int type, DeepLinkChannelParam param) {
        // type goes in arg1 and param in obj, unchanged; the home module reads them from there.
        Message msg = Message.obtain();
        msg.what = AppbaseMsgDef.TO_HOME_CHANNEL_TAB;
        msg.arg1 = type;
        msg.obj = param;
        MsgDispatcher.getInstance().sendMessage(msg);
    }
}
