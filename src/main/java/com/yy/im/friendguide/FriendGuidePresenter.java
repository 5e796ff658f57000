/*
 * Turns an incoming friend-guide IM message into a chat item whose text ends with an add icon and
 * a clickable add link. It builds nothing when the message is invalid, the target uid is not
 * positive, or the sender is already a friend. Tapping the link's GuideClickSpan sends a follow
 * request. The result comes back through GuideStateCallback to showAddedState, which rewrites the
 * same message with a grey added suffix and notifies the listener. Only the last message built is
 * remembered, so the added state applies to that one.
 */
package com.yy.im.friendguide;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.yy.appbase.appsflyer.AppsFlyerEvent;
import com.yy.appbase.appsflyer.AppsFlyerHelper;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

public class FriendGuidePresenter {
  /**
   * Notified when showAddedState replaces the message's displayed text.
   */
  private FriendGuidePresenter.MessageUpdateListener listener;
  private long targetUid = 0L;
  private ImMessageDBBean message;
  private String content = "";

  public void setListener(FriendGuidePresenter.MessageUpdateListener listener) {
    this.listener = listener;
  }

  /**
   * Returns null in each rejected case. targetUid is stored before validation, so a rejected call
   * still replaces the stored value.
   */
  public ChatMessageData createMessage(ImMessageDBBean message, long targetUid) {
    this.targetUid = targetUid;
    if (!this.isValidGuideMessage(message)) {
      if (MLog.isLogLevelBlowInfo()) {
        MLog.info("FriendGuidePresenter", "createMessage invalid:%s", new Object[]{message});
      }

      return null;
    } else if (targetUid <= 0L) {
      if (MLog.isLogLevelBlowInfo()) {
        MLog.info("FriendGuidePresenter", "createMessage uid null");
      }

      return null;
    } else if (((IRelationService)ServiceManagerProxy.getService(IRelationService.class)).getRelationLocal(message.getUid()).isFriend()) {
      if (MLog.isLogLevelBlowInfo()) {
        MLog.info("FriendGuidePresenter", "createMessage is friend:%s", new Object[]{message.getUid()});
      }

      return null;
    } else {
      HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023799").put("function_id", "add_friend_guide_receive").put("act_id", String.valueOf(targetUid)));
      String content = message.getContent();
      this.message = message;
      this.content = content;
      String addText = ResourceUtils.getString(R.string.tips_friend_guide_add);
      GuideClickSpan span = new GuideClickSpan(this, targetUid);
      // "[image]" placeholder is replaced by the add icon
      String text = content + " [image] " + addText;
      SpannableString ss = new SpannableString(text);
      // indexOf returns the first match, so content that itself contains "[image]" would get the
      // icon at that earlier spot.
      int imageTxtPosition = text.indexOf("[image]");
      Drawable d = ResourceUtils.getDrawable(R.drawable.icon_friend_guide_add);
      // The icon is sized to a 10dp square in pixels, because ImageSpan draws the drawable within
      // its bounds.
      d.setBounds(0, 0, ResolutionUtils.dip2Px(10.0F), ResolutionUtils.dip2Px(10.0F));
      ImageSpan imageSpan = new ImageSpan(d, 1);
      ss.setSpan(imageSpan, imageTxtPosition, imageTxtPosition + "[image]".length(), 18);
      int linkActionPosition = text.indexOf(addText);
      if (linkActionPosition > -1 && span != null) {
        ss.setSpan(span, linkActionPosition, linkActionPosition + addText.length(), 33);
      }

      // The spannable is stored on the message object itself, which the returned ChatMessageData
      // and later showAddedState both share.
      message.setSpannableString(ss);
      ChatMessageData data = new ChatMessageData();
      data.message = message;
      return data;
    }
  }

  final void reportAddFriend() {
    AppsFlyerHelper.INSTANCE.reportEvent((new AppsFlyerEvent()).eventId("add_friend"));
  }

  /**
   * A failed follow changes nothing, so the add link stays clickable.
   */
  void showAddedState(boolean isSucc) {
    if (isSucc) {
      if (this.message == null) {
        return;
      }

      String text = ResourceUtils.getString(R.string.tips_friend_guide_added);
      // The rebuilt text uses the saved content plus the added text, so the icon and the link
      // disappear.
      String completed = this.content + " " + text;
      SpannableString spanStr = new SpannableString(completed);
      int position = completed.indexOf(text);
      ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#999999"));
      if (position > -1) {
        spanStr.setSpan(span, position, position + text.length(), 33);
      }

      this.message.setSpannableString(spanStr);
      if (this.listener != null) {
        this.listener.onMessageUpdated(this.message);
      }

      HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023803").put("function_id", "1").put("ent_id", "18").put("act_uid", String.valueOf(this.targetUid)));
    }
  }

  private boolean isValidGuideMessage(ImMessageDBBean message) {
    // A guide message is one of type 40 with non-empty content.
    return message != null && message.getMsgType() == 40 && !TextUtils.isEmpty(message.getContent());
  }

  /**
   * The span's updateDrawState calls this, so the link is drawn blue and underlined.
   */
  void applyLinkStyle(TextPaint ds) {
    ds.setColor(Color.parseColor("#42a4ff"));
    ds.setUnderlineText(true);
  }

  public interface MessageUpdateListener {
    void onMessageUpdated(ImMessageDBBean message);
  }
}
