/*
 * Reads a local file on a worker thread through YYTaskExecutor, then sends its bytes as one
 * UploadReq through ProtoManager and reports the outcome to an IImageUpload. The listener first
 * hears onImageReady and then either onImageUploadSuccess with the returned url or onUploadFail
 * with a code and an exception. A file that cannot be read fails at once, and onImageReady is not
 * called for it.
 */
package com.yy.hiyo.im.base;

import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import net.ihago.base.api.upload.UploadReq;
import net.ihago.base.api.upload.UploadRes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import androidx.annotation.Nullable;
import okio.ByteString;

/**
 * Uploads a local file of the chat (a picture, or a voice clip) to the file service, off the main
 * thread; the listener hears on the main thread.
 */
public class ImImageUploader {
    private static final String TAG = "ImImageUploader";
    /**
     * The service whose header ProtoManager builds for the request.
     */
    private static final String SERVICE = "net.ihago.base.api.upload";

    /**
     * The path passed back in each callback is the one the caller gave to uploader, so one
     * listener can tell several uploads apart.
     */
    public interface IImageUpload {
        /** The file is read and about to go; width and height as the caller gave them. */
        void onImageReady(String path, int width, int height);

        /**
         * The url is always non-null and non-empty, because onResponse checks for both before this
         * is called.
         */
        void onImageUploadSuccess(String path, String url);

        /**
         * errorCode is -1 for a read failure, a response without a url, or a timeout; otherwise it
         * is the code given to retryWhenError.
         */
        void onUploadFail(String path, int errorCode, Exception exception);
    }

    /**
     * width and height are never read here, only handed back through onImageReady; a null path
     * fails like an unreadable file, with code -1.
     */
    public void uploader(final String path, final IImageUpload listener, final int width, final int height) {
        YYTaskExecutor.execute(() -> {
            final byte[] data;
            try {
                if (path == null) {
                    throw new IOException("no file");
                }
                // The whole file is read into memory and sent as one request body.
                data = Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                MLog.error(TAG, "read %s failed: %s", path, e);
                // Returning here keeps onImageReady and the send from happening for a file that
                // could not be read.
                YYTaskExecutor.postToMainThread(() -> listener.onUploadFail(path, -1, e));
                return;
            }
            // This is posted before the request is built and sent.
            YYTaskExecutor.postToMainThread(() -> listener.onImageReady(path, width, height));
            // Only the file's own name, without its directory, goes as file_name.
            UploadReq req = new UploadReq.Builder()
                    .header(ProtoManager.getInstance().getHeader(SERVICE))
                    .file_name(new File(path).getName())
                    .data(ByteString.of(data))
                    .build();
            ProtoManager.getInstance().send(req, new IProtoCallback<UploadRes>() {
                @Override
                public void onResponse(@Nullable UploadRes res) {
                    // A missing response, or one whose url is null or empty, counts as a failure
                    // with code -1.
                    if (res == null || res.url == null || res.url.isEmpty()) {
                        listener.onUploadFail(path, -1, new IOException("no url"));
                    } else {
                        listener.onImageUploadSuccess(path, res.url);
                    }
                }

                @Override
                public boolean retryWhenError(boolean canRetry, String reason, int code) {
                    // Returning false here and in retryWhenTimeout declines any retry, so each
                    // failure is reported once and is final.
                    MLog.error(TAG, "upload %s failed: %d %s", path, code, reason);
                    YYTaskExecutor.postToMainThread(() -> listener.onUploadFail(path, code, new IOException(reason)));
                    return false;
                }

                @Override
                public boolean retryWhenTimeout(boolean canRetry) {
                    YYTaskExecutor.postToMainThread(() -> listener.onUploadFail(path, -1, new IOException("timeout")));
                    return false;
                }
            });
        });
    }
}
