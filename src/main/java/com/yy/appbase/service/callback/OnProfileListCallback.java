package com.yy.appbase.service.callback;

/**
 * The answer to a request for profiles of IUserInfoService.
 */
public interface OnProfileListCallback {
}
