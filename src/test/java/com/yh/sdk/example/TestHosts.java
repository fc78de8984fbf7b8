package com.yh.sdk.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Test side only: sends requests for https hosts written into the SDK (log/analytics upload, time
 * service, Twitter API, ...) to a local MockWebServer, with no product change. A JVM-wide
 * URLStreamHandlerFactory answers https URLs of a routed host with an HttpsURLConnection that keeps
 * the original URL (getURL(), so the SDK's interceptors see the real host) and speaks plain HTTP to
 * 127.0.0.1. Other https hosts keep the JDK's own handler. Usage:
 * {@code TestHosts.route(server, "logstash.example")}, {@code TestHosts.unknownHost("x.example")}.
 */
public final class TestHosts {
    private static final Map<String, String> ROUTES = new ConcurrentHashMap<>();
    private static final List<String> OPENED = new CopyOnWriteArrayList<>();
    private static final String UNKNOWN = "";
    /** Created before the factory, so it keeps the JDK's https handler for hosts not routed. */
    private static final URL JDK_HTTPS;

    static {
        try {
            JDK_HTTPS = new URL("https://localhost/");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new Handler() : null);
    }

    private TestHosts() {
    }

    /** Requests to these hosts go to the server (path and query kept). */
    public static void route(MockWebServer server, String... hosts) {
        for (String host : hosts) {
            ROUTES.put(host.toLowerCase(Locale.ROOT), server.getHostName() + ":" + server.getPort());
        }
    }

    /** Requests to these hosts fail with UnknownHostException, as an unresolvable host does. */
    public static void unknownHost(String... hosts) {
        for (String host : hosts) {
            ROUTES.put(host.toLowerCase(Locale.ROOT), UNKNOWN);
        }
    }

    /** URLs opened to routed or unknown hosts, in order. */
    public static List<String> opened() {
        return OPENED;
    }

    public static void reset() {
        ROUTES.clear();
        OPENED.clear();
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            String target = ROUTES.get(u.getHost().toLowerCase(Locale.ROOT));
            if (target == null) {
                return new URL(JDK_HTTPS, u.toExternalForm()).openConnection();
            }
            OPENED.add(u.toExternalForm());
            return new Redirected(u, target);
        }
    }

    /** An https connection for the original URL whose traffic goes over plain HTTP to the target. */
    private static final class Redirected extends HttpsURLConnection {
        private final HttpURLConnection to;
        private final boolean unknown;

        Redirected(URL url, String target) throws IOException {
            super(url);
            unknown = target.isEmpty();
            to = (HttpURLConnection) new URL("http://" + (unknown ? "127.0.0.1:9" : target)
                    + url.getFile()).openConnection();
        }

        private HttpURLConnection live() throws UnknownHostException {
            if (unknown) {
                throw new UnknownHostException(url.getHost());
            }
            return to;
        }

        @Override public void connect() throws IOException { live().connect(); connected = true; }
        @Override public void disconnect() { to.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public String getCipherSuite() { return "TLS_AES_128_GCM_SHA256"; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
        @Override public void setRequestMethod(String method) throws ProtocolException { to.setRequestMethod(method); }
        @Override public String getRequestMethod() { return to.getRequestMethod(); }
        @Override public void setRequestProperty(String k, String v) { to.setRequestProperty(k, v); }
        @Override public void addRequestProperty(String k, String v) { to.addRequestProperty(k, v); }
        @Override public String getRequestProperty(String k) { return to.getRequestProperty(k); }
        @Override public Map<String, List<String>> getRequestProperties() { return to.getRequestProperties(); }
        @Override public void setDoOutput(boolean v) { to.setDoOutput(v); }
        @Override public boolean getDoOutput() { return to.getDoOutput(); }
        @Override public void setDoInput(boolean v) { to.setDoInput(v); }
        @Override public boolean getDoInput() { return to.getDoInput(); }
        @Override public void setUseCaches(boolean v) { to.setUseCaches(v); }
        @Override public void setConnectTimeout(int ms) { to.setConnectTimeout(ms); }
        @Override public int getConnectTimeout() { return to.getConnectTimeout(); }
        @Override public void setReadTimeout(int ms) { to.setReadTimeout(ms); }
        @Override public int getReadTimeout() { return to.getReadTimeout(); }
        @Override public void setInstanceFollowRedirects(boolean v) { to.setInstanceFollowRedirects(v); }
        @Override public void setChunkedStreamingMode(int n) { to.setChunkedStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(int n) { to.setFixedLengthStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(long n) { to.setFixedLengthStreamingMode(n); }
        @Override public OutputStream getOutputStream() throws IOException { return live().getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return live().getInputStream(); }
        @Override public InputStream getErrorStream() { return unknown ? null : to.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return live().getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return live().getResponseMessage(); }
        @Override public String getHeaderField(String k) { return unknown ? null : to.getHeaderField(k); }
        @Override public String getHeaderField(int n) { return unknown ? null : to.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return unknown ? null : to.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() {
            return unknown ? java.util.Collections.emptyMap() : to.getHeaderFields();
        }
    }
}
