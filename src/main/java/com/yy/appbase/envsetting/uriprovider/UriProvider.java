package com.yy.appbase.envsetting.uriprovider;

/** The app's in-app link addresses. */
public class UriProvider {
    /**
     * volatile, so a host set at runtime is seen on all threads. The default ends with "/", so a
     * path can be appended directly.
     */
    private static volatile String sStaticHost = "https://static.example/";

    /** The address the app's static files (such as the sticker pack's pictures) are served under. */
    public static String getStaticHost() {
        return sStaticHost;
    }

    /** Points the static files at another server (an environment setting). */
    public static void setStaticHost(String host) {
        sStaticHost = host;
    }

    /** The in-app link of the page that reports a Tenor picture. */
    public static String getTenorReportConfig() {
        // The target address is URL-encoded because it travels inside the url query parameter.
        return "hago://webview?url=https%3A%2F%2Fsupport.example%2Ftenor-report";
    }
}
