/*
 * Callback, usable as a lambda, that receives a payment result as an integer error code.
 */
package com.meldevio

fun interface OnPayResultListener {
    fun onPayResult(errCode: Int)
}
