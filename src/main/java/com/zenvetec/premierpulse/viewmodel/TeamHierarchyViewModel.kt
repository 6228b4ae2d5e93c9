/*
 * Passes each call straight to TeamHierarchyRepository: two network reads that return Retrofit
 * responses wrapped in a Flowable, plus saving, reading and deleting the locally stored hierarchy.
 * It holds no state of its own, and nothing here ties the network calls to the database calls, so
 * callers decide when fetched data is saved.
 */
package com.zenvetec.premierpulse.viewmodel

import com.zenvetec.premierpulse.data.model.HierarchyAnalysis
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.repository.TeamHierarchyRepository
import io.reactivex.Flowable
import retrofit2.Response

data class TeamHierarchyViewModel(
    private val teamHierarchyRepository: TeamHierarchyRepository
) {

    fun getTeamHierarchy(token: String, employeeCode: String):Flowable<Response<List<TeamHierarchy>>>{
        return teamHierarchyRepository.getTeamHierarchy(token, employeeCode)
    }
    /**
     * The companiesCode argument may be null and is forwarded unchanged.
     */
    fun getHierarchyAnalysis(token: String, employeeCodes:String, start_date:String, end_date:String,
                      companiesCode:String?): Flowable<Response<List<HierarchyAnalysis>>> {
        return teamHierarchyRepository.getHierarchyAnalysis(token,employeeCodes,start_date, end_date, companiesCode)
    }

    fun saveTeamHierarchyInDB(teamHierarchyList: List<TeamHierarchy>){
        teamHierarchyRepository.saveTeamHierarchy(teamHierarchyList)
    }

    fun getTeamHierarchyFromDB(): Flowable<List<TeamHierarchy>> {
        return teamHierarchyRepository.getTeamHierarchyFromDb()
    }

    fun deleteTeamHierarchyFromDB() {
        teamHierarchyRepository.deleteTeamHierarchyFromDB()
    }

}
