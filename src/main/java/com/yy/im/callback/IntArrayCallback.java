package com.yy.im.callback;

/**
 * Receives an int array result once the asynchronous work it was passed to has finished.
 */
public interface IntArrayCallback {
    /**
     * 执行回调
     *
     * @param result 结果
     */
    public void onResult(int[] result);
}
