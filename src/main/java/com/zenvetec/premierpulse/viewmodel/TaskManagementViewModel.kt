/*
 * Forwards verified-shop lookups and verified-location posts to TaskManagementRepository and
 * returns its Flowables of Retrofit Response unchanged; it extends androidx ViewModel but is not a
 * data class.
 */
package com.zenvetec.premierpulse.viewmodel

import androidx.lifecycle.ViewModel
import com.zenvetec.premierpulse.data.model.responses.PostResponse
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.VerifiedShops
import com.zenvetec.premierpulse.repository.TaskManagementRepository
import io.reactivex.Flowable
import retrofit2.Response

class TaskManagementViewModel(
    private val taskManagementRepository: TaskManagementRepository
) : ViewModel() {

    fun getVerifiedShops(token: String, employeeCode: Long): Flowable<Response<List<VerifiedShops>>> {
        return taskManagementRepository.getVerifiedShops(token, employeeCode)
    }

    /**
     * The request is a single prebuilt String, passed on as is.
     */
    fun postVerifiedLocations(token: String, request: String): Flowable<Response<PostResponse>> {
        return taskManagementRepository.postVerifiedLocations(token, request)
    }
}
