/*
 * Plays a big animated face in a chat row. The message content is an id that IBigFaceService
 * resolves to local resource paths, and the entry keyed by that id plus ".svga" is loaded into
 * svgaView and started. Both the path lookup and the SVGA load finish asynchronously, so the bound
 * message is stored as a tag on svgaView and re-checked in the callbacks. This keeps a recycled
 * row from playing a face meant for an earlier message.
 */
package com.yy.im.module.room.holder;

import android.text.TextUtils;
import android.view.View;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.yy.base.logger.MLog;
import com.yy.framework.core.ui.svga.ISvgaLoadCallback;
import com.yy.framework.core.ui.svga.SvgaLoader;
import com.yy.hiyo.channel.base.callback.bigface.IGetFaceResCallBack;
import com.yy.hiyo.channel.base.service.IBigFaceService;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;

import java.util.HashMap;

public class BigFaceHolder extends ChatBaseHolder {
    protected SVGAImageView svgaView;

    BigFaceHolder(View itemView, IMvpContext mvpContext) {
        super(itemView, mvpContext);
        svgaView = itemView.findViewById(R.id.sv_c_msg);
    }

    @Override
    public void setData(final Object data) {
        bindContent((ChatMessageData) data);
    }

    public void bindContent(final ChatMessageData data) {
        super.setData(data);
        final String content = data.message.getContent();
        svgaView.setTag(R.id.chat_message_data, data);
        IBigFaceService bigFaceService = getServiceManager().getService(IBigFaceService.class);
        bigFaceService.getResPath(content, new IGetFaceResCallBack() {
            @Override
            public void onSuccess(HashMap<String, String> map) {
                // The row was rebound to another message while the lookup ran, so this result is
                // ignored.
                if (svgaView.getTag(R.id.chat_message_data) != data) {
                    return;
                }
                // For content "smile" the path is read from key "smile.svga"; a missing or empty
                // entry takes the else branch.
                String path = map.get(content + ".svga");
                if (!TextUtils.isEmpty(path)) {
                    SvgaLoader.load(svgaView, path, new ISvgaLoadCallback() {
                        @Override
                        public void onFinished(SVGAVideoEntity videoEntity) {
                            if (svgaView.getTag(R.id.chat_message_data) == data) {
                                svgaView.startAnimation();
                            }
                        }

                        @Override
                        public void onFailed(Exception error) {
                            MLog.error("BaseEmojiHolder", "getResPath path is empty id: %s", content);
                            svgaView.stopAnimation(true);
                        }
                    });
                } else {
                    MLog.error("BaseEmojiHolder", "getResPath path is empty id: %s", content);
                    // stopAnimation(true) stops playback and clears the view, so no earlier face
                    // stays on screen.
                    svgaView.stopAnimation(true);
                }
            }

            @Override
            public void onError(int errorType, String errorInfo) {
                MLog.error("BaseEmojiHolder", "getResPath errorType: %d, errorInfo: %s", errorType, errorInfo);
                svgaView.stopAnimation(true);
            }
        });
    }
}
