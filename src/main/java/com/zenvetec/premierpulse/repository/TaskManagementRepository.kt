/*
 * Passes task-management requests straight to the remote API. It adds only the "bearer " prefix to
 * the token and returns Retrofit Responses wrapped in Flowable.
 */
package com.zenvetec.premierpulse.repository

import com.zenvetec.premierpulse.data.api.TaskManagementAPI
import com.zenvetec.premierpulse.data.model.responses.PostResponse
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.VerifiedShops

import io.reactivex.Flowable

import retrofit2.Response

class TaskManagementRepository(private val taskManagementAPI: TaskManagementAPI) {
    fun getVerifiedShops(token: String, employeeCode: Long) : Flowable<Response<List<VerifiedShops>>>{
        return taskManagementAPI.getVerifiedShops("bearer ${token}",employeeCode)
    }
    fun postVerifiedLocations(token: String, request: String) : Flowable<Response<PostResponse>>{
        // The request is already a serialized String, and this method forwards it to the API
        // unchanged.
        return taskManagementAPI.postVerifiedLocations("bearer ${token}",request)
    }
}
