/*
 * Checks that InteractiveEmojiViewManager plays emojis over a layer one at a time in arrival
 * order. The test queues two emojis, steps the main looper one task at a time to see the first
 * added with its own SVGA source, then settles to see the second replace it in the same view and
 * the layer end empty. release() after each test clears the shared singleton so queued emojis do
 * not leak into the next test.
 */
package com.yy.im.module.game;

import android.os.Looper;
import android.widget.FrameLayout;

import com.opensource.svgaplayer.SVGAImageView;
import com.yy.im.ImTestBase;
import com.yy.im.R;
import com.yy.im.module.room.InteractiveEmojiViewManager;
import com.yy.im.module.room.data.InteractiveEmojiData;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Interactive emojis play over the message layer one at a time, in the order they came. */
public class InteractiveEmojiTest extends ImTestBase {

    /**
     * Only the id is set; the played source is taken from it as dyres/<id>.svga, as the assertions
     * show.
     */
    private static InteractiveEmojiData emoji(String id) {
        InteractiveEmojiData data = new InteractiveEmojiData();
        data.id = id;
        return data;
    }

    @After
    public void release() {
        // INSTANCE lives for the whole process, so its queue and views are released after every
        // test.
        InteractiveEmojiViewManager.INSTANCE.release();
    }

    @Test
    public void aSecondEmojiWaitsForTheFirstThenTheViewLeaves() {
        FrameLayout layer = new FrameLayout(activity);
        InteractiveEmojiViewManager.INSTANCE.showView(layer, emoji("wave"));
        InteractiveEmojiViewManager.INSTANCE.showView(layer, emoji("kiss"));
        // The first one's load, then its adding to the layer.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, layer.getChildCount());
        SVGAImageView svga = layer.getChildAt(0).findViewById(R.id.svga_iv);
        assertEquals("dyres/wave.svga", svga.getVideoItem().getSource());

        // Running everything else plays the second emoji in the same SVGAImageView and then takes
        // the view off the layer.
        settle();
        assertEquals("dyres/kiss.svga", svga.getVideoItem().getSource());
        assertEquals(0, layer.getChildCount());
    }
}
