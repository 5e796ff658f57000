/*
 * Single-method callback handing over an ImCommonPushConfig content item.
 */
package com.yy.im.listener;

import com.yy.appbase.unifyconfig.config.ImCommonPushConfig;

public interface PushConfigListener {
    /**
     * 下发配置数据回调
     */
    void onPushContent(ImCommonPushConfig.ImCommonPushContent content);
}
