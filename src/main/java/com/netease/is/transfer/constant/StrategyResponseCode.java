/*
 * Integer status codes for strategy responses: 1 success, 2 error, 10 unavailable.
 */
package com.netease.is.transfer.constant;

import lombok.Data;

@Data
public class StrategyResponseCode {
    public final static int SUCCESS = 1;
    public final static int ERROR = SUCCESS+1;
    public final static int NOT_AVAILABLE = 10;
}
