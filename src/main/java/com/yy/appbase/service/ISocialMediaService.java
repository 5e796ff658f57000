package com.yy.appbase.service;

/** The social module: the user's reach through the app's official account. */
public interface ISocialMediaService {
    /** Asks the official account to send the user what it holds for them (its greeting). */
    void sendOfficialIM();
}
