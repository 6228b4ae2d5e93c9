/*
 * Implements IClickListener with empty callbacks, so any checkbox or item click sent to it is
 * ignored.
 */
package com.zenvetec.premierpulse.view.execution_analysis

import android.view.View
import com.zenvetec.premierpulse.view.listener.IClickListener

class ExecutionBranchChannelClickListener : IClickListener {
    override fun onCheckBoxClick(isChecked: Boolean, count: Int) {}
    override fun onItemClick(pos: Int, view: View) {}
}
