/*
 * Contract for bean types that can render themselves as a JSONObject.
 */
package com.yh.sdk.apm.net.schedule.bean;

import org.json.JSONObject;

interface JsonSerializable {

    JSONObject toJson();
}
