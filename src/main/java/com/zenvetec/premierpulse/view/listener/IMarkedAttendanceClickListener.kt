package com.zenvetec.premierpulse.view.listener

import android.view.View

/**
 * A tap on the marked/unmarked status of an attendance report row.
 */
interface IMarkedAttendanceClickListener {
    fun onMarkedClick(pos: Int, view: View)
}
