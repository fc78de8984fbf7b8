package com.netease.is.transfer.utils;

import com.google.common.net.InetAddresses;

import javax.servlet.http.HttpServletRequest;

public class IpUtils {
    private static final String[] HEADERS = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP"};

    /**
     * The caller's address: the first entry of the first proxy header that holds one (skipping
     * "unknown"), else the connection's remote address.
     */
    public static String getIpAddr(HttpServletRequest request) {
        for (String header : HEADERS) {
            String value = request.getHeader(header);
            if (value != null && !value.trim().isEmpty() && !"unknown".equalsIgnoreCase(value.trim())) {
                return value.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }

    /** True for an IPv4 or IPv6 address literal. */
    public static boolean isIP(String ip) {
        return ip != null && InetAddresses.isInetAddress(ip);
    }
}
