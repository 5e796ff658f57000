/*
 * Callbacks that carry relation, blacklist and user-info updates, each tied to the
 * SingleChatSession2 it concerns, so an implementer can refresh that one session.
 * onRelationUpdated alone passes two relation objects, a RelationInfo and a Relation.
 */
package com.yy.im.listener;

import com.yy.appbase.kvo.UserInfoKS;
import com.yy.hiyo.relation.base.blacklist.data.BlacklistInfo;
import com.yy.hiyo.relation.base.data.Relation;
import com.yy.hiyo.relation.base.data.RelationInfo;
import com.yy.im.model.SingleChatSession2;

public interface RelationActionListener {
    /**
     * 关系改变
     */
    void onRelationUpdated(SingleChatSession2 session, RelationInfo r, Relation info);

    /**
     * 黑名单改变
     */
    void onBlacklistChanged(SingleChatSession2 session, BlacklistInfo bi);

    /**
     * 用户信息改变
     */
    void onUserInfoChanged(SingleChatSession2 session, UserInfoKS uk);

    /**
     * 关系信息改变
     */
    void onRelationInfoChanged(SingleChatSession2 session, RelationInfo ri);
}
