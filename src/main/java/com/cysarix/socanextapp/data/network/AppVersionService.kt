/*
 * Fetches version info; non-2xx statuses throw HttpException, as no Response wraps it.
 */
package com.cysarix.socanextapp.data.network

import com.cysarix.socanextapp.data.models.AppVersionInfo
import retrofit2.http.GET

interface AppVersionService {
    @GET("app-samus.json")
    suspend fun getAppVersionInfo(): AppVersionInfo
}
