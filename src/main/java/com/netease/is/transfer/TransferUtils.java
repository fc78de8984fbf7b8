/*
 * Forwards client requests to remote endpoints under the given domain after adding the caller's IP
 * and a signed token. Each of the four static methods reads the app id from a request header,
 * builds token fields from app id, access key, time, nonce and IP, merges them into the JSON
 * payload and signs them with the secret key. The first method takes a parsed JSON object and
 * posts it as is. The other three take a Base64 JSON string, decode it, add the same fields and
 * re-encode it. They then send it by POST or as a GET parameter named a.
 */
package com.netease.is.transfer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.netease.is.transfer.utils.HttpClientUtils;
import com.netease.is.transfer.utils.IpUtils;
import com.netease.is.transfer.utils.RequestUtils;
import com.netease.is.transfer.utils.SignatureUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferUtils {
    private static final Logger logger = LoggerFactory.getLogger(TransferUtils.class);

    public static Object transferDoubtfulMsg(String domain, String sk, String accessKey, long time, String nonce, JSONObject json, HttpServletRequest request) throws Exception {
        String appId = RequestUtils.getAppIdFromHeader(request);

        // Returns null without contacting the server when the body is missing or RequestUtils
        // rejects it.
        if (json == null || !RequestUtils.isValidate(json)) {
            return null;
        } else {
            String ip = IpUtils.getIpAddr(request);
            // The IP goes into the payload only when IpUtils accepts it as an address, but it is
            // passed to the token fields either way.
            if (IpUtils.isIP(ip)) {
                json.put("ip", ip);
            }
            Map<String, String> tokenParams = SignatureUtils.getTokenParams(appId, accessKey, String.valueOf(time), nonce, ip);
            json.putAll(tokenParams);
            // The signature covers only the token fields, not the rest of the payload, and is
            // stored under token after those fields are merged in.
            String token = SignatureUtils.genSignature(sk, tokenParams);
            json.put("token", token);
            return HttpClientUtils.doPost(domain + "/api/v1/d/t", json);
        }
    }

    public static Object stargetyCallBack(String domain, String sk, String accessKey, long time, String nonce, String encoded, HttpServletRequest request) throws Exception {
        String appId = RequestUtils.getAppIdFromHeader(request);

        // Decoding here and re-encoding below both use the platform default charset, since neither
        // String conversion names one.
        String jsonStr = new String(Base64.decodeBase64(encoded));
        JSONObject json = JSON.parseObject(jsonStr);
        String ip = IpUtils.getIpAddr(request);
        if (IpUtils.isIP(ip)) {
            json.put("ip", ip);
        }
        Map<String, String> tokenParams = SignatureUtils.getTokenParams(appId, accessKey, String.valueOf(time), nonce, ip);
        json.putAll(tokenParams);
        String token = SignatureUtils.genSignature(sk, tokenParams);
        json.put("token", token);
        encoded = new String(Base64.encodeBase64(json.toJSONString().getBytes()));
        return HttpClientUtils.doPost(domain + "/api/v1/a/us/t", encoded);
    }

    public static Object strategyDistribute(String domain, String sk, String accessKey, long time, String nonce, String encoded, HttpServletRequest request) throws Exception {
        String appId = RequestUtils.getAppIdFromHeader(request);

        String jsonStr = new String(Base64.decodeBase64(encoded));
        JSONObject json = JSON.parseObject(jsonStr);
        String ip = IpUtils.getIpAddr(request);
        if (IpUtils.isIP(ip)) {
            json.put("ip", ip);
        }
        Map<String, String> tokenParams = SignatureUtils.getTokenParams(appId, accessKey, String.valueOf(time), nonce, ip);
        json.putAll(tokenParams);
        String token = SignatureUtils.genSignature(sk, tokenParams);
        json.put("token", token);
        encoded = new String(Base64.encodeBase64(json.toJSONString().getBytes()));
        // The re-encoded payload travels as the single query parameter a instead of a request
        // body.
        Map<String, String> params = Maps.newHashMap();
        params.put("a", encoded);
        return HttpClientUtils.doGet(domain + "/api/v1/s/t", params);
    }

    public static Object hotPatchingswitch(String domain, String sk, String accessKey, long time, String nonce, String encoded, HttpServletRequest request) throws Exception {
        String appId = RequestUtils.getAppIdFromHeader(request);

        String jsonStr = new String(Base64.decodeBase64(encoded));
        JSONObject json = JSON.parseObject(jsonStr);
        String ip = IpUtils.getIpAddr(request);
        if (IpUtils.isIP(ip)) {
            json.put("ip", ip);
        }
        Map<String, String> tokenParams = SignatureUtils.getTokenParams(appId, accessKey, String.valueOf(time), nonce, ip);
        json.putAll(tokenParams);
        String token = SignatureUtils.genSignature(sk, tokenParams);
        json.put("token", token);
        encoded = new String(Base64.encodeBase64(json.toJSONString().getBytes()));
        Map<String, String> params = Maps.newHashMap();
        params.put("a", encoded);
        return HttpClientUtils.doGet(domain + "/api/v1/a/s/t", params);
    }
}
