/*
 * Declares the single plate lookup, sent as GET base plus consulta.php?placa=value; errors arrive
 * inside Response.
 */
package com.cysarix.socanextapp.data.network

import com.cysarix.socanextapp.data.models.SimcomResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface SimcomApiService {

    @GET("consulta.php")
    suspend fun getVehiculoByPlaca(
        @Query("placa") placa: String
    ): Response<SimcomResponse>
}
