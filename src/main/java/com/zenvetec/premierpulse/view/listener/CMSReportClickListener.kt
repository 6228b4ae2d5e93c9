package com.zenvetec.premierpulse.view.listener

/**
 * Complaint report rows add a next-action arrow per status ("Pending" or "Resolved").
 */
interface CMSReportClickListener : IClickListener {
    fun onNextButtonClick(pos: Int, reportStatus: String)
}
