/*
 * Wraps ExecutionAnalysisAPI, turning a bare token into a "bearer " header value and passing every
 * other argument through unchanged. Here employeeCode is an Int, while the attendance and survey
 * repositories use Long. The analysis call takes the employee codes as one string, plus a date
 * range and company codes.
 */
package com.zenvetec.premierpulse.repository

import com.zenvetec.premierpulse.data.api.ExecutionAnalysisAPI
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionAnalysis
import io.reactivex.Flowable
import retrofit2.Response

data class ExecutionAnalysisRepository(private val executionAnalysisAPI: ExecutionAnalysisAPI) {
    fun getTeamHierarchy(token: String, employeeCode: Int): Flowable<Response<List<TeamHierarchy>>> =
        executionAnalysisAPI.getTeamHierarchy("bearer $token", employeeCode)

    fun getTeamHierarchyAnalysis(token: String, employee_codes: String, start_date: String, end_date: String, companiesCode: String): Flowable<Response<List<ExecutionAnalysis>>> =
        executionAnalysisAPI.getTeamHierarchyAnalysis("bearer $token", employee_codes, start_date, end_date, companiesCode)
}
