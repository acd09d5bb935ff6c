/*
 * API results: success keyed by request URL, error, failure.
 */
package com.pelvemex.mba.tsoperator.listener

interface ApiListener {
    fun success(url: String, response: Any)
    fun error(error: String)
    fun failure(message: String)
}
