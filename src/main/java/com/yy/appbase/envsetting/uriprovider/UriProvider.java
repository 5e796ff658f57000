package com.yy.appbase.envsetting.uriprovider;

/** The app's in-app link addresses. */
public class UriProvider {
    /** The in-app link of the page that reports a Tenor picture. */
    public static String getTenorReportConfig() {
        return "hago://webview?url=https%3A%2F%2Fsupport.example%2Ftenor-report";
    }
}
