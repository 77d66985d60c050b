/*
 * Callback, usable as a lambda, that receives a share result as an integer error code.
 */
package com.meldevio

fun interface OnShareResultListener {
    fun onShareResult(errCode: Int)
}
