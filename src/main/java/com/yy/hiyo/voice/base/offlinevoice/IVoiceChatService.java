package com.yy.hiyo.voice.base.offlinevoice;

/** The voice chat module. */
public interface IVoiceChatService {
    /** Whether voice chat works in scene on this device. */
    boolean isVoiceValid(VoiceScene scene);
}
