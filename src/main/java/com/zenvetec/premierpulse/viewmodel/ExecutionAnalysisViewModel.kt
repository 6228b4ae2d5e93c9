/*
 * Forwards team-hierarchy and execution-analysis requests to ExecutionAnalysisRepository and
 * returns its Flowables of Retrofit Response as they are; as a data class, equality and copy use
 * only the repository.
 */
package com.zenvetec.premierpulse.viewmodel

import androidx.lifecycle.ViewModel
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionAnalysis
import com.zenvetec.premierpulse.repository.ExecutionAnalysisRepository
import io.reactivex.Flowable
import retrofit2.Response

data class ExecutionAnalysisViewModel(
    private val executionRepository: ExecutionAnalysisRepository
) : ViewModel() {

    /**
     * Takes employeeCode as Int, unlike the Long used for the same hierarchy call in the
     * attendance and survey reporting view models.
     */
    fun getTeamHierarchy(token: String, employeeCode: Int): Flowable<Response<List<TeamHierarchy>>> {

        return executionRepository.getTeamHierarchy(token, employeeCode)
    }

    fun getTeamHierarchyAnalysis(token: String, employee_codes: String, start_date:String, end_date:String, companiesCode : String): Flowable<Response<List<ExecutionAnalysis>>> {

        return executionRepository.getTeamHierarchyAnalysis(token, employee_codes, start_date, end_date, companiesCode)
    }
}
