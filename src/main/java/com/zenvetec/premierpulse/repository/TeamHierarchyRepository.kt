/*
 * Combines remote team-hierarchy and hierarchy-analysis calls with a local DAO cache of the
 * hierarchy. Remote methods prefix the token with "bearer " and return the API's Flowable
 * unchanged. Saving runs on the io scheduler without blocking the caller. Reading returns the
 * DAO's Flowable, and deletion runs synchronously on the caller's thread.
 */
package com.zenvetec.premierpulse.repository

import android.util.Log

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.data.api.TeamHierarchyAPI
import com.zenvetec.premierpulse.data.database.dao.TeamHierarchyDAO
import com.zenvetec.premierpulse.data.model.HierarchyAnalysis
import com.zenvetec.premierpulse.data.model.TeamHierarchy

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class TeamHierarchyRepository(private val teamHierarchyAPI: TeamHierarchyAPI, private val teamHierarchyDAO: TeamHierarchyDAO) {

    fun getTeamHierarchy(token: String, employeeCode: String): Flowable<Response<List<TeamHierarchy>>> {
       return teamHierarchyAPI.getTeamHierarchy("bearer ${token}",employeeCode)
    }
    fun getHierarchyAnalysis(token: String, employeeCodes: String,start_date: String,end_date: String, companiesCode: String?): Flowable<Response<List<HierarchyAnalysis>>> {
        // companiesCode may be null and is forwarded as is. employeeCodes is a single String, so
        // any joining of several codes is done by the caller.
        return teamHierarchyAPI.getHierarchyAnalysisReport("bearer ${token}",employeeCodes,start_date, end_date,companiesCode)
    }
    fun saveTeamHierarchy(teamHierarchyList : List<TeamHierarchy>){
        // The insert is deferred to the io pool, and the Disposable is not kept, so the method
        // returns before rows are written.
        Flowable.fromCallable { teamHierarchyDAO.insertTeamHierarchy(teamHierarchyList) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe { Log.d(App.DB_TAG, "Inserted ${teamHierarchyList.size} team hierarchy from API in DB...") }
    }
    fun getTeamHierarchyFromDb(): Flowable<List<TeamHierarchy>> {
        return teamHierarchyDAO.getTeamHierarchy()
    }
fun deleteTeamHierarchyFromDB(){
        // Unlike saveTeamHierarchy, this delete is not scheduled on io, so it blocks whichever
        // thread calls it until the DAO returns.
        teamHierarchyDAO.delete()
    }


}
