/*
 * Immutable value holder for four strings: prepay id, signature, nonce string and timestamp.
 */
package com.meldevio

data class WeChatPayBean(val prepay_id: String, val sign: String, val nonceStr: String, val timeStamp: String)
