package com.yy.appbase.service;

/** The users' honors, as the head frames they wear. */
public interface IHonorService {
    /** The picture url of head frame frameId as kept here, or null while it is not known. */
    String getHeadFrameUrlFromCache(int frameId);
}
