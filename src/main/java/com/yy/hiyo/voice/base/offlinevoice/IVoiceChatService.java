package com.yy.hiyo.voice.base.offlinevoice;

import android.content.Context;
import android.view.View;

/** The voice module: voice chat and the voice clips a page records. */
public interface IVoiceChatService {
    /** Hears a clip recorded on a record view: its file and its length in ms. */
    interface RecordListener {
        /**
         * durationMs is in milliseconds, whereas VoiceChatInfo keeps seconds.
         */
        void onRecorded(String path, long durationMs);
    }

    /** Whether voice chat works in scene on this device. */
    boolean isVoiceValid(VoiceScene scene);

    /** The view the user holds to record a clip in scene; the listener hears each clip. */
    View createRecordView(Context context, VoiceScene scene, RecordListener listener);
}
