/*
 * Room entity storing one employee-to-manager link in team_hierarchy, plus selection flags and
 * three analysis lists that Room does not persist.
 */
package com.zenvetec.premierpulse.data.model

import androidx.room.Entity
import androidx.room.Ignore

import com.zenvetec.premierpulse.data.model.responses.complaints.ComplaintReport
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionAnalysis

/**
 * The composite key of employeecode and manager_code lets an employee appear once per manager, so
 * an employee under two managers takes two rows; id is an ordinary column, not part of the key.
 */
@Entity(tableName = "team_hierarchy", primaryKeys = ["employeecode", "manager_code"])
data class TeamHierarchy(
    var id: Long = 0,
    var employeecode: Long,
    var employeename: String = "",
    var manager_code: Long,
    var designation: String = "",
    var employeelevel: Int,
    var managerName: String? = "",
    var isSelected: Boolean = false,
    var isMulti: Boolean = false,
    @Ignore var multiLevelList: MutableList<HierarchyAnalysis> = ArrayList(),
    @Ignore var multiLevelExeList: MutableList<ExecutionAnalysis> = ArrayList(),
    @Ignore var multiLevelComplaintReportList: MutableList<ComplaintReport> = ArrayList()

) {
    // Empty entry with unset employee and manager codes
    constructor() : this(0, -1, "", -1, "", 0, "")
}
