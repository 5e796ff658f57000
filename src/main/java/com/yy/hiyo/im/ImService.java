package com.yy.hiyo.im;

/** The IM module's service. */
public interface ImService {
    IMsgReceiveService getReceiveMsg();
}
