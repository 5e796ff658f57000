/*
 * Plays full-screen interactive emoji animations over a message layer one at a time, through a
 * process-wide enum singleton. showView pushes data into a queue shared by a Producer and a
 * Consumer, makes sure an overlay view exists, and starts consumption. The Consumer holds at most
 * one current item; starting an item removes the old overlay, then resolves and loads its SVGA. An
 * unresolvable resource, a missing view, a load failure or the end of the animation calls
 * endConsume, which moves to the next item or, when the queue is empty, removes the overlay.
 * release drops the view references, so the next showView inflates a fresh overlay.
 */
package com.yy.im.module.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.framework.core.ui.svga.ISvgaLoadCallback;
import com.yy.hiyo.dyres.api.DyResLoader;
import com.yy.hiyo.dyres.inner.DResource;
import com.yy.im.R;
import com.yy.im.module.room.data.EmojiResourceResolver;
import com.yy.im.module.room.data.InteractiveEmojiData;

import java.util.ArrayDeque;
import java.util.Queue;

public enum InteractiveEmojiViewManager {
    /**
     * 全局单例
    */
    INSTANCE;       // enums are inherently thread safe singletons ...
    private static final String TAG = "EmojiViewManager";

    /**
     * Shared by the Producer and the Consumer; an ArrayDeque grows past its initial capacity of 1
     * and rejects null elements, which showView's null check keeps out.
     */
    private Queue<InteractiveEmojiData> mDataList = new ArrayDeque<>(1);
    /**
     * Overlay root, inflated once and reused; it is attached to mRootView only after an SVGA has
     * loaded.
     */
    View mInteractiveEmojiView;
    /**
     * Layer the overlay is added to; each showView call reassigns it, so the most recent layer is
     * used.
     */
    ViewGroup mRootView;
    SVGAImageView svgaImageView;

    private Producer mProducer = new Producer(mDataList);
    Consumer mConsumer = new Consumer(mDataList);

    InteractiveEmojiViewManager() {
        // Runs when an item becomes current: the previous overlay is detached before the new
        // animation is requested.
        mConsumer.setOnStartListener(new Runnable() {
            @Override
            public void run() {
                removeEmojiView();
                InteractiveEmojiData data = mConsumer.getCurrent();
                if (data != null) {
                    requestSvga(data);
                }
            }
        });
        // Runs when an item ends and the queue is empty, taking the overlay off screen.
        mConsumer.setOnEmptyListener(new Runnable() {
            @Override
            public void run() {
                removeEmojiView();
            }
        });
    }
    private void removeEmojiView() {
        if (mInteractiveEmojiView != null && (mInteractiveEmojiView.getParent() instanceof ViewGroup)) {
            ((ViewGroup) mInteractiveEmojiView.getParent()).removeView(mInteractiveEmojiView);
        }
    }

    /**
     * Example: A shown while idle is polled and played; B shown while A plays is only queued,
     * because beginConsume sees A as current; when A's animation finishes, endConsume polls B.
     */
    public void showView(ViewGroup msgLayer, InteractiveEmojiData data) {
        if (data == null || msgLayer == null) {
            return;
        }
        mProducer.produce(data);
        mRootView = msgLayer;
        // Inflates only when the overlay or its image view is missing, as on the first call or
        // after release.
        addInteractiveEmojiView(mRootView);
        if (mConsumer != null) {
            mConsumer.beginConsume();
        }
    }

    /**
     * 加载并显示SVGA
     */
    private void requestSvga(InteractiveEmojiData data) {
        DResource dResource = EmojiResourceResolver.resolve(data);
        // If resolving fails or the view is missing, this item is ended so the queue keeps moving.
        if (dResource == null || svgaImageView == null) {
            if (mConsumer != null) {
                mConsumer.endConsume();
            }
            return;
        }
        DyResLoader.INSTANCE.loadSvga(svgaImageView, dResource, new ISvgaLoadCallback() {
            @Override
            public void onFinished(SVGAVideoEntity videoItem) {
                // release may have cleared references while the load ran; the item is then ended
                // rather than shown.
                if (svgaImageView == null || mRootView == null) {
                    if (mConsumer != null) {
                        mConsumer.endConsume();
                    }
                    return;
                }
                // Attaching the view and starting playback happen on the main thread.
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is detached first because ViewGroup.addView rejects a child
                        // that already has a parent.
                        if (mInteractiveEmojiView != null && mInteractiveEmojiView.getParent() != null && mInteractiveEmojiView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) mInteractiveEmojiView.getParent()).removeView(mInteractiveEmojiView);
                        }
                        if (mRootView != null && mInteractiveEmojiView != null && svgaImageView != null) {
                            mRootView.addView(mInteractiveEmojiView);
                            svgaImageView.startAnimation();
                        }
                    }
                });

            }

            @Override
            public void onFailed(Exception e) {
                if (mConsumer != null) {
                    mConsumer.endConsume();
                }
            }
        });
    }

    /**
     * 初始化view
     */
    private void addInteractiveEmojiView(ViewGroup msgLayer) {
        if (mInteractiveEmojiView == null || svgaImageView == null) {
            // Inflated with no parent so it can be added later; being clickable, the overlay takes
            // touches while it is shown.
            mInteractiveEmojiView = LayoutInflater.from(msgLayer.getContext()).inflate(R.layout.im_interactive_emoji_full, null, false);
            mInteractiveEmojiView.setVisibility(View.VISIBLE);
            mInteractiveEmojiView.setClickable(true);
            svgaImageView = mInteractiveEmojiView.findViewById(R.id.svga_iv);
            // Only onFinished acts: the end of one animation ends the current item and moves the
            // queue on.
            svgaImageView.setCallback(new SVGACallback() {

                @Override
                public void onPause() {

                }

                @Override
                public void onFinished() {
                    if (mConsumer != null) {
                        mConsumer.endConsume();
                    }
                }

                @Override
                public void onRepeat() {

                }

                @Override
                public void onStep(int frame, double percentage) {

                }
            });
        }
    }

    /**
     * So-called Producer
     */
    private class Producer {
        private Queue<InteractiveEmojiData> queue;

        Producer(Queue<InteractiveEmojiData> queue) {
            this.queue = queue;
        }

        public void produce(InteractiveEmojiData dat) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "product %s", dat);
            }
            queue.add(dat);
        }
    }

    /**
     * So-called Consumer
     */
    class Consumer {
        private Queue<InteractiveEmojiData> queue;
        private InteractiveEmojiData current;

        private Runnable onStartListener;
        private Runnable onEmptyListener;

        Consumer(Queue<InteractiveEmojiData> queue) {
            this.queue = queue;
        }

        /**
         * Starts an item only when none is current, which keeps playback to one animation at a
         * time; if nothing could be polled, it ends at once so the empty listener runs.
         */
        private void beginConsume() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "beginConsume isRunning %b", current != null);
            }
            if (current == null) {
                current = queue.poll();
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "beginConsume poll %s", current);
                }
                if (current != null && onStartListener != null) {
                    onStartListener.run();
                }
            }
            if (current == null){
                endConsume();
            }
        }

        // never override this
        final void endConsume() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "endConsume %s", current);
            }
            // current is cleared first so that beginConsume can poll the next item.
            current = null;
            // With items left, beginConsume polls the next one and runs the start listener again.
            if (FP.empty(queue) && onEmptyListener != null) {
                onEmptyListener.run();
            } else {
                consumeNext();
            }

        }

        private void consumeNext() {
            beginConsume();
        }

        @Nullable
        public InteractiveEmojiData getCurrent() {
            return current;
        }

        public void setOnEmptyListener(Runnable onEmptyListener) {
            this.onEmptyListener = onEmptyListener;
        }

        public void setOnStartListener(Runnable onStartListener) {
            this.onStartListener = onStartListener;
        }

    }

    /**
     * Queued items are kept; a load still in flight then finds svgaImageView null and ends its
     * item.
     */
    public void release() {
        this.mRootView = null;
        this.svgaImageView = null;
        this.mInteractiveEmojiView = null;
    }


}
