package com.yy.im.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.yy.base.logger.MLog;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import net.ihago.room.api.rrec.ImRecomReq;
import net.ihago.room.api.rrec.ImRecomRes;

/**
 * The room (or discover-group) recommendation shown at the head of the chats tab, asked of the
 * room service.
 */
public class ChannelGroupRecommendViewModel extends BizViewModel {
    private static final String TAG = "ChannelGroupRecommendViewModel";

    private final MutableLiveData<ImRecomRes> recommendData = new MutableLiveData<>();

    public ChannelGroupRecommendViewModel(@NonNull Application application) {
        super(application);
    }

    /** The last recommendation received; none until loadRecommend is answered. */
    public LiveData<ImRecomRes> getRecommendData() {
        return recommendData;
    }

    /** Asks for a recommendation; a failure keeps the last one. */
    public void loadRecommend() {
        ProtoManager.getInstance().sendRpc(new ImRecomReq.Builder().build(), new IProtoCallback<ImRecomRes>() {
            @Override
            public void onResponse(@NonNull ImRecomRes res, long code, String msg) {
                // Only a success code replaces the value. Otherwise the answer is logged and
                // observers keep the last recommendation.
                if (ProtoManager.isSuccessCode(code)) {
                    recommendData.setValue(res);
                } else {
                    MLog.info(TAG, "loadRecommend code: %d, msg: %s", code, msg);
                }
            }

            @Override
            public boolean retryWhenTimeout(boolean canRetry) {
                // Neither a timeout nor an error is retried; nothing more arrives until
                // loadRecommend is called again.
                return false;
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                MLog.info(TAG, "loadRecommend error %d: %s", code, reason);
                return false;
            }
        });
    }
}
