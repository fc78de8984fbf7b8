/*
 * A stored log row: its id plus the raw data string.
 */
package com.yh.sdk.intl.log.store

class DBData(_id: String, val data: String) : PrimaryId(_id)
