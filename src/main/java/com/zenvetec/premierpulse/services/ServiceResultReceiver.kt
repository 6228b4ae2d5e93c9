/*
 * Passes the results that the upload services send to the registered Receiver, on the given
 * Handler; setReceiver must be called before any result arrives, and a null bundle throws.
 */
package com.zenvetec.premierpulse.services

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

class ServiceResultReceiver(handler: Handler): ResultReceiver(handler) {

    private lateinit var mReceiver: Receiver

    interface Receiver {
        fun onReceiveResult(resultCode: Int, resultData: Bundle)
    }

    fun setReceiver(receiver: Receiver) {
        mReceiver = receiver
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        mReceiver.onReceiveResult(resultCode, resultData!!)
    }
}
