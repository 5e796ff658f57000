package com.yy.hiyo.im;

import com.yy.framework.core.BaseMsgDef;

/**
 * The IM module's message ids.
 */
public class ImBaseMsgDef extends BaseMsgDef {
}
