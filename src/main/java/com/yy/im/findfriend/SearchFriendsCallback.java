/*
 * Adapts a friend-search HTTP response into the list form that the caller's callback expects.
 * Errors pass through unchanged. Responses are rewrapped so the caller receives a list of search
 * entries while the original code and message are kept.
 */
package com.yy.im.findfriend;

import com.yy.appbase.http.BaseResponseBean;
import com.yy.appbase.http.INetRespCallback;
import com.yy.hiyo.im.base.ISearchFriend;
import com.yy.hiyo.im.base.ISearchFriendList;
import com.yy.im.model.friendsearch.FriendSearchResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

class SearchFriendsCallback implements INetRespCallback<FriendSearchResult> {
    final FindFriendController controller;
    final INetRespCallback callback;

    SearchFriendsCallback(FindFriendController controller, INetRespCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        if (callback != null) {
            callback.onError(call, e, id);
        }
    }

    @Override
    public void onResponse(String url, final BaseResponseBean<FriendSearchResult> response, int id) {
        // The list stays null unless the response succeeded and carries user info, so a failed or
        // empty response still reaches the caller as a wrapped null.
        ISearchFriendList list = null;
        if (response != null && response.isSuccess()) {
            if (response.data != null && response.data.userInfo != null) {
                list = new ISearchFriendList() {
                    @Override
                    public List<ISearchFriend> getList() {
                        // Each call copies the user info into a new list, so changing the returned
                        // list does not alter the response data.
                        List<ISearchFriend> friendList = new ArrayList<>(response.data.userInfo.size());
                        friendList.addAll(response.data.userInfo);
                        return friendList;
                    }
                };
            }
        }

        // The response is built as a success, then its code and message are overwritten with the
        // original ones so that failures stay visible to the caller.
        BaseResponseBean<ISearchFriendList> realResp = BaseResponseBean.buildSuccessResp(list);
        realResp.code = response.code;
        realResp.message = response.message;
        if (callback != null) {
            callback.onResponse(url, realResp, id);
        }
    }
}
