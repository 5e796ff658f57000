package com.yy.hiyo.voice.base.offlinevoice;

/** Where voice chat is used. */
public enum VoiceScene {
    /**
     * The only scene; isVoiceValid and createRecordView both take it.
     */
    IM
}
