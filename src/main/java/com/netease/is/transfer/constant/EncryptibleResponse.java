/*
 * A response with a replaceable result plus version and hash setters.
 */
package com.netease.is.transfer.constant;

public interface EncryptibleResponse {
    Integer ENC_VERSION_0 = 0;

    Object getResult();

    Object setResult(Object result);

    void setVersion(int version);

    void setHash(String hash);
}
