package com.yy.appbase.service;

/** Likes between users. */
public interface ILikeService {
    /** fromUid liked the signed-in user's game result (likeType), with text. */
    void onRecivedGameResultLike(long likeType, long fromUid, String text);
}
