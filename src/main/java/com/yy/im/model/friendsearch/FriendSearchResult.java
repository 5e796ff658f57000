/*
 * Gson model for a friend search reply, holding the users under the key user_info.
 */
package com.yy.im.model.friendsearch;

import com.google.gson.annotations.SerializedName;
import com.yy.im.model.SearchFriend;

import java.util.List;

/**
 * 相关联系人
 **/
public class FriendSearchResult {

    @SerializedName("user_info")
    public List<SearchFriend> userInfo;
}
