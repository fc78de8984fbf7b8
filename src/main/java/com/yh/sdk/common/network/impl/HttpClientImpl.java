/*
 * Sends blocking HTTP requests through HttpURLConnection in four forms: a GET with a URL-encoded
 * query, a form POST, a multipart POST, and a JSON POST that can be gzip-compressed. Each public
 * method follows the same order. It opens a connection with getConnection and adds the caller's
 * headers, then sets the method and Content-Type. Next it runs every registered interceptor's
 * requestIntercept and writes any body. Finally it delegates to getHttpResponse, which reads the
 * status and body, turns exceptions into local error codes, runs responseIntercept and
 * disconnects. Exceptions raised while sending are printed and swallowed, so callers learn of
 * failures only through HttpResponse.code and error.
 */
package com.yh.sdk.common.network.impl;

import android.text.TextUtils;

import com.yh.sdk.common.network.IHttpClient;
import com.yh.sdk.common.network.bean.FileFormPart;
import com.yh.sdk.common.network.bean.HttpParams;
import com.yh.sdk.common.network.bean.HttpResponse;
import com.yh.sdk.common.network.constant.HttpConstants;
import com.yh.sdk.common.util.FileUtils;
import com.yh.sdk.common.util.GzipUtils;
import com.yh.sdk.common.util.ObjectUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpClientImpl implements IHttpClient {
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";


    /**
     * Both timeouts are 20 seconds in milliseconds; when either expires, the
     * SocketTimeoutException becomes CODE_REQUEST_TIMEOUT in getHttpResponse.
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    /**
     * Multipart bodies need CRLF line endings between headers, parts and boundaries.
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * Static, so interceptors are shared by every instance. CopyOnWriteArrayList lets a request
     * iterate a snapshot while another thread adds interceptors.
     */
    private static final List<HttpInterceptor> mHttpInterceptors = new CopyOnWriteArrayList<>();

    @Override
    public void addHttpInterceptor(HttpInterceptor interceptor) {
        // Interceptors run in the order they were added, for all later requests.
        mHttpInterceptors.add(interceptor);
    }

    @Override
    public HttpResponse get(HttpParams params) {
        String url = params.getUrl();

        StringBuilder urlBuild = new StringBuilder(url);
        if (params.params != null && !params.params.isEmpty()) {
            urlBuild.append("?");
            String paramsString = getEncodeFormData(params.params);
            urlBuild.append(paramsString);
        }

        HttpURLConnection connection = getConnection(urlBuild.toString());
        // getConnection returns null when the URL cannot be opened; the fresh HttpResponse then
        // carries CODE_REQUEST_ERROR and no body.
        if (connection == null) {
            return new HttpResponse();
        }
        // Headers go on before the interceptors run, so an interceptor sees them and can add more.
        addHeadersIfNeed(connection, params.headers);

        try {
            // Errors here are only printed; getResponseCode later in getHttpResponse reports the
            // failure through the response code instead.
            connection.setRequestMethod(METHOD_GET);
            for (HttpInterceptor interceptor : mHttpInterceptors) {
                interceptor.requestIntercept(params, connection);
            }
            connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getHttpResponse(connection);
    }

    @Override
    public HttpResponse post(HttpParams params) {
        HttpURLConnection connection = getConnection(params.getUrl());
        if (connection == null) {
            return new HttpResponse();
        }
        addHeadersIfNeed(connection, params.headers);
        OutputStream outputStream = null;
        try {
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestMethod(METHOD_POST);
            // The form body is stored in params.body before the interceptors run, so an
            // interceptor can read or replace the exact bytes; whatever params.body holds after
            // the loop is what gets written. Null or empty params give an empty body.
            params.body = getEncodeFormData(params.params).getBytes();

            for (HttpInterceptor interceptor : mHttpInterceptors) {
                interceptor.requestIntercept(params, connection);
            }

            // getOutputStream connects implicitly, so the method, headers and interceptor changes
            // must all be in place before it.
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            outputStream.write(params.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the stream completes the body before getHttpResponse waits for the reply.
            ObjectUtils.closeQuietly(outputStream);
        }

        return getHttpResponse(connection);
    }

    @Override
    public HttpResponse postMultipart(HttpParams params) {
        HttpURLConnection connection = getConnection(params.getUrl());
        if (connection == null) {
            return new HttpResponse();
        }
        addHeadersIfNeed(connection, params.headers);
        OutputStream outputStream = null;
        try {
            // A random UUID serves as the boundary. The same value goes into the Content-Type
            // header and into every delimiter that writeMultipart writes.
            String boundary = UUID.randomUUID().toString();
            connection.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestMethod(METHOD_POST);

            // params.body is not set here; the multipart bytes are streamed only after the
            // interceptors have run.
            for (HttpInterceptor interceptor : mHttpInterceptors) {
                interceptor.requestIntercept(params, connection);
            }

            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            writeMultipart(outputStream, boundary, params.params);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectUtils.closeQuietly(outputStream);
        }

        return getHttpResponse(connection);
    }

    @Override
    public HttpResponse postJson(HttpParams params) {
        HttpURLConnection connection = getConnection(params.getUrl());
        if (connection == null) {
            return new HttpResponse();
        }
        addHeadersIfNeed(connection, params.headers);

        OutputStream stream = null;
        try {
            String mime = "application/json;charset=utf-8";// 声明提交的是json格式数据
            connection.addRequestProperty("Content-Type", mime);
            connection.setRequestMethod(METHOD_POST);

            byte[] bytes = params.json.getBytes();
            byte[] gzip = bytes;
            // The body is compressed only when the caller's headers contain the key
            // "content-encoding" with a value containing "gzip". That header was also sent through
            // addHeadersIfNeed, so the server is told of the compression.
            String encoding = getContentEncoding(params.headers);
            boolean hasGzip = !TextUtils.isEmpty(encoding) && encoding.contains("gzip");
            if (hasGzip) {
                gzip = GzipUtils.gZip(bytes);
            }

            // Interceptors see the bytes as they will be sent, so they see the compressed bytes
            // when gzip is on.
            params.body = gzip;


            for (HttpInterceptor interceptor : mHttpInterceptors) {
                interceptor.requestIntercept(params, connection);
            }

            connection.setDoOutput(true);
            stream = connection.getOutputStream();
            stream.write(params.body); // 提交数据
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectUtils.closeQuietly(stream);
        }

        return getHttpResponse(connection);
    }


    private String getContentEncoding(Map<String, String> headers) {
        // Looks up only the lowercase key "content-encoding"; null headers give null, which turns
        // compression off.
        if (headers == null) return null;
        return headers.get("content-encoding");
    }

    /**
     * Reads the status and body from a connection that has already been written to. It maps
     * exceptions to local codes, runs the response interceptors and disconnects.
     */
    private HttpResponse getHttpResponse(HttpURLConnection connection) {
        InputStream is = null;
        InputStream gzipIs = null;
        HttpResponse response = new HttpResponse();

        if (connection == null) {
            return response;
        }

        try {
            // Blocks until the server's status line arrives; a timeout or DNS failure is thrown
            // from here.
            int code = connection.getResponseCode();
            response.code = code;
            String contentEncoding = connection.getContentEncoding();
            // Only status 200 counts as success. Any other status, including other 2xx codes,
            // leaves body null and reads the error stream into error.
            if (code == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                // When the server declares gzip, the stream is decompressed before it is read as a
                // string.
                if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip")) {
                    gzipIs = new GZIPInputStream(connection.getInputStream());
                    response.body = FileUtils.readStringFromIS(gzipIs);
                } else {
                    response.body = FileUtils.readStringFromIS(is);
                }
            } else {
                is = connection.getErrorStream();
                response.error = FileUtils.readStringFromIS(is);
            }
        } catch (SocketTimeoutException e) {
            response.code = HttpConstants.CODE_REQUEST_TIMEOUT;
            response.error = e.getMessage();
        } catch (UnknownHostException e) {
            response.code = HttpConstants.CODE_UNKNOWN_HOST;
            response.error = e.getMessage();
        } catch (Exception e) {
            response.code = HttpConstants.CODE_REQUEST_ERROR;
            response.error = e.getMessage();
        } finally {
            // Both streams are closed whatever the outcome.
            ObjectUtils.closeQuietly(is);
            ObjectUtils.closeQuietly(gzipIs);
        }
        // Response interceptors run on success and on failure alike. They run before disconnect,
        // so they can still read the connection's headers and change the response fields.
        for (HttpInterceptor interceptor : mHttpInterceptors) {
            interceptor.responseIntercept(response, connection);
        }
        connection.disconnect();
        return response;
    }

    /**
     * Returns null if the URL is malformed or cannot be opened. The "https" prefix check only
     * changes the static type of the cast, since openConnection chooses the concrete class.
     */
    private HttpURLConnection getConnection(String url) {
        HttpURLConnection connection = null;

        try {
            URL requestUrl = new URL(url);
            if (url.startsWith("https")) {
                connection = (HttpsURLConnection) requestUrl.openConnection();
            } else {
                connection = (HttpURLConnection) requestUrl.openConnection();
            }
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Accepts any response media type unless the caller's headers add another Accept
            // value.
            connection.addRequestProperty("accept", "*/*");
            connection.setDoInput(true);
        } catch (IOException ignored) {
        }
        return connection;
    }

    /**
     * 添加请求头
     */
    private void addHeadersIfNeed(HttpURLConnection connection, Map<String, String> headers) {
        // Null or empty header maps leave the connection as it is.
        if (headers == null) {
            return;
        }
        if (headers.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // addRequestProperty appends rather than replaces, so a key set earlier gets a second
            // value.
            connection.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Builds "k=v&k=v" in the map's iteration order, using each value's toString. For example
     * {"q":"a b","n":2} becomes "q=a+b&n=2", because URLEncoder writes a space as "+".
     */
    private String getEncodeFormData(Map<String, Object> params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        StringBuilder encodeParams = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            encodeParams.append(URLEncoder.encode(entry.getKey()));
            encodeParams.append("=");
            encodeParams.append(URLEncoder.encode(entry.getValue().toString()));
            encodeParams.append("&");
        }
        // Drops the trailing "&"; the map is non-empty here, so at least one was appended.
        return encodeParams.substring(0, encodeParams.length() - 1);
    }

    /**
     * Writes each entry as a part: a boundary line, a Content-Disposition header, a blank line,
     * the content and a CRLF. A closing "--boundary--" line follows the last part. Null or empty
     * params write nothing at all, not even the closing line.
     */
    private void writeMultipart(OutputStream outputStream, String boundary, Map<String, Object> params) throws IOException {

        if (params == null || params.size() == 0) {
            return;
        }

        Set<Map.Entry<String, Object>> entrySet = params.entrySet();
        String startLine = "--" + boundary + LINE_FEED;

        for (Map.Entry<String, Object> entry : entrySet) {
            // FileFormPart values become file parts with an octet-stream type and an empty
            // filename when none is set. A null byte array yields a part with headers and no
            // content.
            if (entry.getValue() instanceof FileFormPart) {
                FileFormPart file = (FileFormPart) entry.getValue();
                StringBuilder text = new StringBuilder();
                text.append(startLine);
                text.append("Content-Disposition: form-data; name=\"")
                        .append(entry.getKey())
                        .append("\"; filename=\"")
                        .append(file.getFileName() != null ? file.getFileName() : "")
                        .append("\"").append(LINE_FEED);
                text.append("Content-Type: application/octet-stream").append(LINE_FEED).append(LINE_FEED);
                outputStream.write(text.toString().getBytes(StandardCharsets.UTF_8));

                if (file.getByteArray() != null) {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(file.getByteArray());
                    // Copies the file bytes in 4096-byte chunks.
                    int bytesRead;
                    byte[] dataBuffer = new byte[4096];
                    while ((bytesRead = inputStream.read(dataBuffer)) != -1) {
                        outputStream.write(dataBuffer, 0, bytesRead);
                    }
                    inputStream.close();
                }
            } else {
                // Any other value is written as its toString text, encoded in UTF-8.
                StringBuilder propertiesText = new StringBuilder();
                propertiesText.append(startLine)
                        .append("Content-Disposition: form-data; name=\"")
                        .append(entry.getKey())
                        .append("\"").append(LINE_FEED).append(LINE_FEED)
                        .append(entry.getValue());
                outputStream.write(propertiesText.toString().getBytes(StandardCharsets.UTF_8));
            }
            // This CRLF ends the part's content, so the next boundary starts on its own line.
            outputStream.write(LINE_FEED.getBytes(StandardCharsets.UTF_8));
        }
        // The trailing "--" marks the final delimiter, which ends the multipart body.
        String endLine = "--" + boundary + "--" + LINE_FEED;
        outputStream.write(endLine.getBytes(StandardCharsets.UTF_8));
    }
}
