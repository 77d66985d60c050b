/*
 * Plain callback for an integer payment code; Kotlin lambdas need an object expression to
 * implement it.
 */
package com.meldevio.paymediation

interface OnPayResult {
    fun onPayResultListener(code: Int)
}
