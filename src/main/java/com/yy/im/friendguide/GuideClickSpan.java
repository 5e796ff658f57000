/*
 * Clickable link inside a friend-guide message. A tap logs a click event, then shows a toast if
 * the network is unavailable, or otherwise sends a follow request for the target uid.
 * GuideStateCallback routes the result to the presenter's showAddedState. The link's colour and
 * underline come from the presenter.
 */
package com.yy.im.friendguide;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.base.utils.network.NetworkUtils;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.RelationInfo;
import com.yy.im.R;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import net.ihago.room.srv.follow.EPath;

class GuideClickSpan extends ClickableSpan {
  final FriendGuidePresenter presenter;
  final long initialUid;
  private long targetUid;

  GuideClickSpan(FriendGuidePresenter presenter, long targetUid) {
    this.presenter = presenter;
    this.initialUid = targetUid;
    this.targetUid = this.initialUid;
  }

  public void onClick(@NonNull View view) {
    HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023799").put("function_id", "add_friend_guide_click").put("act_id", String.valueOf(this.targetUid)));
    if (!NetworkUtils.isNetworkAvailable(RuntimeContext.sApplicationContext)) {
      ToastUtils.showToast(RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.send_request_failed), 0);
    } else {
      // requestFollow takes the locally held relation info for the target along with the
      // PATH_OLD_FRIENDS path value.
      RelationInfo targetUserInfo = ((IRelationService)ServiceManagerProxy.getInstance().getService(IRelationService.class)).getRelationLocal(this.targetUid);
      ((IRelationService)ServiceManagerProxy.getInstance().getService(IRelationService.class)).requestFollow(targetUserInfo, EPath.PATH_OLD_FRIENDS.getValue(), new GuideStateCallback(this));
      // The add_friend event is reported as soon as the request is sent, before its result is
      // known.
      this.presenter.reportAddFriend();
    }
  }

  public void updateDrawState(@NonNull TextPaint ds) {
    // super applies ClickableSpan's default link colour and underline, and the presenter's style
    // is applied after it so that its colour wins.
    super.updateDrawState(ds);
    this.presenter.applyLinkStyle(ds);
  }
}
