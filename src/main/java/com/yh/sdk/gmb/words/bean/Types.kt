/*
 * Enumerates two list kinds, white and black, each paired with a lowercase string value.
 */
package com.yh.sdk.gmb.words.bean

enum class Types(val value: String) {
    WHITE("white"),
    BLACK("black")
}
