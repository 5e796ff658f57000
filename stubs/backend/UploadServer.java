/*
 * Stand-in for the app's backend, its file part: keeps each uploaded file under a URL of its own
 * and serves it back by that URL, over the download request and over HTTP on this machine's
 * loopback (where the app's image loader fetches pictures).
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
    private static String sUrlPrefix;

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
        String url = urlPrefix() + uid + "/" + (++mNextId) + (dot >= 0 ? name.substring(dot) : "");
        mFiles.put(url, req.data);
        return new UploadRes.Builder().header(header(0)).url(url).build();
    }

    /**
     * http://127.0.0.1:PORT/files/ of a server started once per process, which serves the files
     * kept; PORT is -Dfiles.port, or a free one.
     */
    public static synchronized String urlPrefix() {
        if (sUrlPrefix == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("files.port", 0)), 0);
                server.createContext("/files/", exchange -> {
                    ByteString data = Backend.get().upload.file("http://" + exchange.getRequestHeaders()
                            .getFirst("Host") + exchange.getRequestURI().getPath());
                    exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.size());
                    try (OutputStream out = exchange.getResponseBody()) {
                        if (data != null) {
                            out.write(data.toByteArray());
                        }
                    }
                });
                server.start();
                sUrlPrefix = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/files/";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sUrlPrefix;
    }

    /** Keeps a file under url (one of urlPrefix's, to be served over HTTP). */
    public synchronized void keep(String url, ByteString data) {
        mFiles.put(url, data);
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
