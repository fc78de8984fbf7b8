/*
 * A code, message and result with an encryption version defaulting to ENC_VERSION_0 and a hash.
 */
package com.netease.is.transfer.constant;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class StrategyResponse implements EncryptibleResponse {
    private Integer code;
    private String msg;
    private Object result;
    private int version = EncryptibleResponse.ENC_VERSION_0;
    private String hash;

    /**
     * Hand-written void setters satisfy the interface, so version and hash cannot be chained like
     * the other setters.
     */
    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void setHash(String hash) {
        this.hash = hash;
    }
}
