/*
 * Callback that receives a single Boolean status after a data sync.
 */
package com.zenvetec.premierpulse.data.listeners

interface SyncStatusListener {
    fun onSyncData(syncDataStatus: Boolean)
}
