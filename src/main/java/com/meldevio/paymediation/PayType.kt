/*
 * Payment channels, each returned by getString as its lowercase name.
 */
package com.meldevio.paymediation

enum class PayType(private val value: String) {
    WECHAT("wechat"),
    ALIPAY("alipay");

    fun getString(): String = value
}
