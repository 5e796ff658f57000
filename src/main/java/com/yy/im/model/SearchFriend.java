package com.yy.im.model;

import androidx.databinding.BaseObservable;

import com.yy.im.ImCodeTable;

/**
 * A user found for the signed-in user to add: by search, from Facebook, from the contacts or
 * nearby. A search-result row binds it (SearchFriendItemBinding); the setters of the fields that
 * row shows tell it of the change.
 */
public class SearchFriend extends BaseObservable implements com.yy.hiyo.im.base.ISearchFriend {
    private long uid;
    private String name;
    private String avatarUrl;
    private int sex;
    private String address;
    private boolean facebookTag;
    /** Where the user was found: 2 a search, 3 Facebook. */
    private int fromType;
    /** Why the user is suggested: 2 a contact, 3 none shown, otherwise nearby. */
    private int fromTag;
    private String from;
    private String contactNick;
    private String distance;
    /** The add button's state: 0 may be added, 2 already a friend, 4 opens the add-friends page. */
    private int viewState;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
        notifyPropertyChanged(ImCodeTable.CODE_51);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(ImCodeTable.CODE_25);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isFacebookTag() {
        return facebookTag;
    }

    public void setFacebookTag(boolean facebookTag) {
        this.facebookTag = facebookTag;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getFromTag() {
        return fromTag;
    }

    public String getFrom() {
        return from;
    }

    /** Whether the profile is opened from a chat page. */
    private boolean fromIm;

    public boolean isFromIm() {
        return fromIm;
    }

    public void setFromIm(boolean fromIm) {
        this.fromIm = fromIm;
    }

    public String getContactNick() {
        return contactNick;
    }

    public String getDistance() {
        return distance;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** The user's public id, shown as where a search found them. */
    private long vid;
    private com.yy.hiyo.relation.base.data.RelationInfo relation;

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public com.yy.hiyo.relation.base.data.RelationInfo getRelation() {
        return relation;
    }

    public void setRelation(com.yy.hiyo.relation.base.data.RelationInfo relation) {
        this.relation = relation;
    }
}
