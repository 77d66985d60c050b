/*
 * Callback that receives a login result as a message string and a data string.
 */
package com.meldevio

fun interface OnLogInListener {
    fun onLogInResult(message: String, data: String)
}
