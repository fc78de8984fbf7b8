/*
 * Signs outgoing requests that set needSign. It first adds the common x-yh-* headers, then
 * computes an Authorization value over the method, URL, API name, the connection's headers and a
 * body. For multipart posts, the body that gets signed is rebuilt from the form params, with file
 * parts replaced by a hash of their first bytes. Requests without needSign pass through untouched,
 * and responses are ignored.
 */
package com.yh.sdk.intl.network;

import com.yh.sdk.common.constant.HttpMethod;
import com.yh.sdk.common.network.bean.FileFormPart;
import com.yh.sdk.common.network.bean.HttpParams;
import com.yh.sdk.common.network.bean.HttpResponse;
import com.yh.sdk.common.network.impl.HttpInterceptor;
import com.yh.sdk.common.util.CipherUtils;
import com.yh.sdk.intl.network.sign.HttpSignHelper;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HttpSignInterceptor implements HttpInterceptor {

    @Override
    public void requestIntercept(HttpParams httpParams, HttpURLConnection connection) {
        if (httpParams.needSign) {
            String method = connection.getRequestMethod();
            String url = connection.getURL().toString();
            String api = httpParams.api;

            // append common headers
            Map<String, String> commonHeaders = YHHttpHeaders.getCommonHeaders();
            // A common header is added only when the caller has not set it already, so values the
            // caller supplies win.
            for (String key : commonHeaders.keySet()) {
                if (connection.getRequestProperty(key) == null) {
                    connection.addRequestProperty(key, commonHeaders.get(key));
                }
            }

            // sign
            Map<String, List<String>> headers = connection.getRequestProperties();
            // The header snapshot is taken after the common headers are added, so the fresh date,
            // nonce and trace id are covered by the signature.
            byte[] body = httpParams.body;
            // This is a one-element array so the lambda below can set it; it becomes true once any
            // param is a FileFormPart.
            final boolean[] isSignEncodeBody = {false};
            // form request that may carry file parts
            if (HttpMethod.METHOD_POST_MULTIPART == httpParams.method) {
                // 检查是否需要文件加密方式签名
                Map<String, Object> params = httpParams.params;
                // With null params, a multipart request is signed over its raw body unchanged.
                if (params != null) {
                    // Each key and its value list are formatted with "%s=%s" and joined with "&"
                    // by HttpSignHelper. A null value gives an empty list.
                    String encodeBody = HttpSignHelper.commonSortKeyValue(params.keySet(), (key) -> {
                        Object value = params.get(key);
                        List<String> valueList = new ArrayList<>();
                        if (value != null) {
                            if (value instanceof FileFormPart) {
                                isSignEncodeBody[0] = true;
                                byte[] byteArray = ((FileFormPart) value).getByteArray();
                                if (byteArray != null) {
                                    // Only the first 1024 bytes of a file are hashed, so a
                                    // 5000-byte file is signed over bytes 0 to 1023.
                                    byteArray = Arrays.copyOf(byteArray, Math.min(byteArray.length, 1024));
                                }
                                valueList.add(CipherUtils.getSha1Base64String(byteArray));
                            } else {
                                valueList.add(value.toString());
                            }
                        }
                        return valueList;
                    },"%s=%s","&");
                    body = encodeBody.getBytes(StandardCharsets.UTF_8);
                }
            }
            // If any file part was present, the signEncodeBody variant is used; otherwise plain
            // sign is used.
            String auth = isSignEncodeBody[0] ? HttpSignHelper.signEncodeBody(method, url, api, headers, body) :
                    HttpSignHelper.sign(method, url, api, headers, body);
            // Authorization is added after signing, so it is not part of the signed headers.
            connection.addRequestProperty("Authorization", auth);
        }
    }

    @Override
    public void responseIntercept(HttpResponse httpResponse, HttpURLConnection httpURLConnection) {

    }
}
