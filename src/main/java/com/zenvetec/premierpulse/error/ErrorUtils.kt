/*
 * Converts a failed Retrofit response's error body into an APIError with the app's shared Retrofit
 * converter. If conversion throws an IOException, it returns a default APIError with status 0 and
 * a null message.
 */
package com.zenvetec.premierpulse.error

import com.zenvetec.premierpulse.App
import java.io.IOException
import retrofit2.Response

object ErrorUtils {
    fun parseError(response: Response<*>): APIError {
        val converter = App.retrofit.responseBodyConverter<APIError>(
            APIError::class.java,
            arrayOfNulls<Annotation>(0)
        )

        val error: APIError
        try {

            error = converter.convert(response.errorBody()) as APIError

        } catch (e: IOException) {
            return APIError()
        }

        return error
    }
}
