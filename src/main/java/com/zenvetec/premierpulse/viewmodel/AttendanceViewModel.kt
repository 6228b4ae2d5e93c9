/*
 * Forwards team-hierarchy and attendance-report requests to AttendanceRepository and returns its
 * Flowable of Retrofit Response unchanged, so callers check HTTP status and body themselves; as a
 * data class, its equality and copy depend only on the held repository.
 */
package com.zenvetec.premierpulse.viewmodel

import androidx.lifecycle.ViewModel
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.AttendanceReport
import com.zenvetec.premierpulse.repository.AttendanceRepository
import io.reactivex.Flowable
import retrofit2.Response

data class AttendanceViewModel(
    private val attendanceRepository: AttendanceRepository
) : ViewModel() {

    fun getTeamHierarchy(token: String, employeeCode: Long): Flowable<Response<List<TeamHierarchy>>> {

        return attendanceRepository.getTeamHierarchy(token, employeeCode)
    }

    /**
     * All employee codes arrive in one String and are passed on exactly as given.
     */
    fun getAttendanceReport(token: String, employeeCodes: String, startDate: String, endDate: String): Flowable<Response<List<AttendanceReport>>> {

        return attendanceRepository.getAttendanceReport(token, employeeCodes, startDate, endDate)
    }

}
