/*
 * Data holder for one employee's attendance and customer figures.
 */
package com.zenvetec.premierpulse.data.model

/**
 * Only the two customer counts are read-only.
 */
data class HierarchyAnalysis(
    var employee_name:String,
    var designation:String,
    var employee_code:Long,
    var maxAttendanceTime:String,
    var totalAttendance:Int,
    var total_value:String,
    val unique_customers:Int,
    val total_customers:Int,
    var isSelected:Boolean
)
