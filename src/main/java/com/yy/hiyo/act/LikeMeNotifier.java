package com.yy.hiyo.act;

import androidx.annotation.NonNull;

import com.yy.appbase.notify.NotificationIdDef;
import com.yy.base.logger.MLog;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import net.ihago.act.api.lowactive.GetLikeMeReq;
import net.ihago.act.api.lowactive.GetLikeMeRsp;

/**
 * The activity module's part that tells the IM module who liked the user, plainly: once the start
 * is through it asks the backend (GetLikeMeReq) and, when there are likes, sends
 * LIKE_ME_NEW_MESSAGE with them (a VoiceRoom).
 */
public class LikeMeNotifier implements INotify {
    private static final String TAG = "LikeMeNotifier";

    public void start() {
        // notify does not check which notification came, so each delivery sends another request.
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS, this);
    }

    @Override
    public void notify(Notification notification) {
        ProtoManager.getInstance().sendRpc(new GetLikeMeReq.Builder().build(), new IProtoCallback<GetLikeMeRsp>() {
            @Override
            public void onResponse(@NonNull GetLikeMeRsp response, long code, String reason) {
                // A failed code, no room, or a like count that is null or not above 0 ends here
                // with only a log line.
                if (!ProtoManager.isSuccessCode(code) || response.room == null || response.room.like_num == null
                        || response.room.like_num <= 0) {
                    MLog.info(TAG, "no likes: %d %s", code, reason);
                    return;
                }
                // The room itself is the notification's object.
                NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationIdDef.LIKE_ME_NEW_MESSAGE, response.room));
            }
        });
    }
}
