/*
 * Stand-in for the app's backend, its file part: keeps each uploaded file under a URL of its own
 * and serves it back by that URL.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import common.Header;
import net.ihago.base.api.upload.DownloadReq;
import net.ihago.base.api.upload.DownloadRes;
import net.ihago.base.api.upload.UploadReq;
import net.ihago.base.api.upload.UploadRes;
import okio.ByteString;

public final class UploadServer {
    public static final String SERVICE = "net.ihago.base.api.upload";
    public static final String URL_PREFIX = "https://files.backend.test/";

    private final Map<String, ByteString> mFiles = new LinkedHashMap<>();
    private long mNextId;

    UploadServer(Backend backend) {
        backend.on(UploadReq.class, this::upload);
        backend.on(DownloadReq.class, (uid, req) -> {
            ByteString data = file(req.url);
            if (data == null) {
                throw new Backend.Error(404, "no file " + req.url);
            }
            return new DownloadRes.Builder().header(header(0)).data(data).build();
        });
    }

    private synchronized UploadRes upload(long uid, UploadReq req) throws Backend.Error {
        if (req.data == null || req.data.size() == 0) {
            throw new Backend.Error(400, "empty upload");
        }
        String name = req.file_name == null ? "" : req.file_name;
        int dot = name.lastIndexOf('.');
        String url = URL_PREFIX + uid + "/" + (++mNextId) + (dot >= 0 ? name.substring(dot) : "");
        mFiles.put(url, req.data);
        return new UploadRes.Builder().header(header(0)).url(url).build();
    }

    /** The file kept under url, or null. */
    public synchronized ByteString file(String url) {
        return mFiles.get(url);
    }

    /** The URLs of the files kept, oldest first. */
    public synchronized Map<String, ByteString> files() {
        return new LinkedHashMap<>(mFiles);
    }

    private static Header header(long code) {
        return new Header.Builder().sname(SERVICE).code(code).build();
    }
}
