/*
 * Holds a parsed error's status code and message, exposed read-only.
 */
package com.zenvetec.premierpulse.error

class APIError {

    private var statusCode = 0
    private var message: String? = null
    fun status(): Int = statusCode
    fun message(): String? = message

}
