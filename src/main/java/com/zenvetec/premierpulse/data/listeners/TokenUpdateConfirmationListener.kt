/*
 * Callback told whether a token was updated; implementations may throw JSONException.
 */
package com.zenvetec.premierpulse.data.listeners

import org.json.JSONException

interface TokenUpdateConfirmationListener {
    @Throws(JSONException::class)
    fun onGetConfirmation(isTokenUpdate: Boolean)
}
