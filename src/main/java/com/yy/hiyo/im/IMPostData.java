package com.yy.hiyo.im;

import java.io.Serializable;

/** A post the chat quotes: sent along with a message (as JSON under "post"). */
public class IMPostData implements Serializable {
}
