package com.yy.appbase.service;

import com.yy.appbase.data.NotifySourceBean;

import java.util.List;

/**
 * The CIM (IM SDK) service: initialises and opens the SDK for the signed-in user, subscribes the
 * channel notice sources and the roaming (history) listeners.
 */
public interface ICIMService {
    /** Initialises the SDK once per sign-in; returns whether that succeeded. */
    boolean initCIM();

    /** Opens the SDK for the signed-in user unless it is open already. */
    void open();

    /** Opens the SDK and reports the result; at once when it is already open. */
    void open(IOpenCallBack callBack);

    boolean isOpened();

    /** Subscribes the channels' aggregate notice sources; kept until the SDK is open. */
    void addNotifySources(List<NotifySourceBean> sources);

    /**
     * This removes sources added by addNotifySources.
     */
    void deleteNotifySources(List<NotifySourceBean> sources);

    /** chatListener: an IM SDK RoamingService.RoamingChatListener. */
    void addRoamingCahtListener(Object chatListener);

    /**
     * Pass the same object given to addRoamingCahtListener.
     */
    void removeRoamingCahtListener(Object chatListener);

    /** A new channel message source (com.yy.hiyo.channel.base.service.IMsgSource) over CIM. */
    Object getCimMsgSource();

    /** True for a stand-in that does nothing. */
    boolean isFakeService();

    /**
     * This is the callback of open(IOpenCallBack): exactly one of its methods reports the result.
     */
    interface IOpenCallBack {
        void onsuccess();

        /**
         * code and reason describe why the SDK did not open.
         */
        void onError(int code, String reason);
    }
}
