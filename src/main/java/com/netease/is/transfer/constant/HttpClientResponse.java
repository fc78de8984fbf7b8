/*
 * Holds an HTTP status code and response body; Lombok generates accessors and constructors.
 */
package com.netease.is.transfer.constant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class HttpClientResponse {
    private Integer code;
    private String body;
}
