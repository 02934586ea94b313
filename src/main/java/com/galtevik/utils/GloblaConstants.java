/*
 * Builds request URLs for two endpoints and holds preference key names. The builders join strings
 * without encoding, so callers must encode any values they pass.
 */
package com.galtevik.utils;

public class GloblaConstants {
    public static final String URL = "http://203.0.113.10:9002/cqjp/handler.ashx";
    public static final String PORT = "";

    public static final String URL1 = "http://cx.ticketvendor.example:9090/PublicRequest";
    public static final String PORT1 = "";

    public static final String PRINTMOTD_YES = "printMotd_yes";
    public static final String KEY_SP_FILENAME = "config";

    public static String getMygetUrl(String path) {
        String url = URL + "?RequestName=" + path;
        return url;
    }

    public static String getMygetUrl1(String path) {
        // The URL ends with RequestData=, so the caller appends an already encoded payload, as
        // TicketActivity does.
        String url = URL1 + "?" + "RequestName=" + path + "&RequestData=";
        return url;
    }

    public static String potMygetUrl(String path) {
        String url = URL+"/PublicRequest" + "?" + "RequestName=" + path;
        return url;
    }
}
