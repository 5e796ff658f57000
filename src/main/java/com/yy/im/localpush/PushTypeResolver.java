/*
 * Maps a jump url to a push type number: 99 for empty or unrecognized urls, 5 for game jumps, 4
 * for exact-channel links, and 15 for web codes or urls starting with http or HTTP.
 */
package com.yy.im.localpush;

import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.yyuri.YYUriCode;
import com.yy.base.utils.FP;

/**
 * @Description 根据跳转url设置push类型
 */
public class PushTypeResolver {
    public static int getPushType(String content) {
        if (FP.empty(content)) {
            return 99;
        }

        int code = ((IYYUriService) ServiceManagerProxy.getServiceManager().getService(IYYUriService.class)).matchCode(content);
        if (code == YYUriCode.jumpGame) {
            return 5;
        }
        if (code == YYUriCode.openExactlyChannel) {
            return 4;
        }
        // The prefix checks are case-sensitive, so a url starting with Http gets 15 only if
        // matchCode returns openWeb.
        if (code == YYUriCode.openWeb || content.startsWith("http") || content.startsWith("HTTP")) {
            return 15;
        }
        return 99;
    }
}
