/*
 * Callback that delivers fetched post questions, whose entries may be null, or reports no result.
 */
package com.zenvetec.premierpulse.data.listeners

import com.zenvetec.premierpulse.data.model.PostQuestion

interface IFetchDataListener {

    fun onFetchPostData(postQuestionsList: List<PostQuestion?>)
    fun onFetchNothing()
}
