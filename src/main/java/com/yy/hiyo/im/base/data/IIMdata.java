package com.yy.hiyo.im.base.data;

import com.yy.appbase.data.ImMessageDBBean;

/**
 * A message as the IM module hands it around: what a parser made of a received message, or a
 * stored row wrapped for the chat list. Either way it gives the row it is (or would be) stored as.
 */
public interface IIMdata {
    /** The row; null when there is none. */
    ImMessageDBBean getMessageDBBean();
}
