/*
 * Listeners get typed beans: answers to requests, a notice for each invite, accept and cancel, and
 * onPkFail gets back the failed request's BaseGameReqBean.
 */
package com.yy.hiyo.game.service.callback;

import com.yy.hiyo.game.base.BaseGameReqBean;
import com.yy.hiyo.game.base.IMGamePkAcceptNotifyBean;
import com.yy.hiyo.game.base.IMGamePkCancelNotifyBean;
import com.yy.hiyo.game.base.IMGamePkNotifyBean;
import com.yy.hiyo.game.base.IMGameResBean;
import com.yy.hiyo.game.base.IMPKAcceptResBean;

/** Hears PK game invites' answers and notices. */
public interface IIMPKGameListener {
    void onPkGameImPkRes(IMGameResBean res);

    void onPkAcceptRes(IMPKAcceptResBean res);

    void onPKGameNotify(IMGamePkNotifyBean notify);

    void onPKGameAccptNotify(IMGamePkAcceptNotifyBean notify);

    void onPKGameCancelNotify(IMGamePkCancelNotifyBean notify);

    /**
     * Carries no bean, so a listener learns only that the cancel was answered.
     */
    void onPkCancelRes();

    void onPkFail(BaseGameReqBean req);
}
