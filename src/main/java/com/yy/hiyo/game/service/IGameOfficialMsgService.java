package com.yy.hiyo.game.service;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.appbase.data.SubAccountDBBean;
import com.yy.hiyo.game.service.callback.IGameOfficialUnsubscribeListener;

import net.ihago.base.api.subaccount.GetMySubAccountsResp;

import java.util.List;

/**
 * The official (sub-)accounts the user follows: what they are, following them no more, and
 * whether their messages notify.
 */
public interface IGameOfficialMsgService {
    /** The sub-accounts the user follows, with their status. */
    void getMySubAccounts(ICommonCallback<GetMySubAccountsResp> callback);

    /** The sub-accounts with these ids. */
    void batchGetSubAccountInfo(List<String> subAccountIds, ICommonCallback<List<SubAccountDBBean>> callback);

    /** Stops following officialId (a game's account: gameId); the listeners hear of it. */
    void unSubscribe(String officialId, String gameId, ICommonCallback<Boolean> callback);

    /** Sets whether subAccountId's messages notify the user. */
    void doNotDisturb(String subAccountId, boolean notify);

    /**
     * listener hears of each sub-account the user stops following, with its game id.
     */
    void addUnSubscribeListener(IGameOfficialUnsubscribeListener listener);
}
