/*
 * Reports whether the device has an active network that is currently connected, using the platform
 * connectivity service.
 */
package com.zenvetec.premierpulse.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

class Connectivity {
    companion object {

        fun isConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (cm is ConnectivityManager) {
                val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                if (activeNetwork != null) {
                    return activeNetwork.isConnected
                }
            }
            // Reached when the service is not a ConnectivityManager or no network is active.
            return false
        }
    }
}
