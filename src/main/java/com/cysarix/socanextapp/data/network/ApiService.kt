/*
 * Declares the backend endpoints as suspend Retrofit calls built by ApiClient, which sends
 * relative paths under its base URL and turns bodies into JSON with Gson. Most calls are POSTs
 * whose body is either a typed request class or a string map the caller fills, and an empty-map
 * default sends {}. Each returns Response<T>, so an HTTP error status comes back as a value to
 * inspect rather than an exception, while network failures still throw. getSimcomVehiculo carries
 * an absolute URL, which replaces the base URL but still runs through ApiClient's client. On
 * actualizarVehiculo, @JvmSuppressWildcards keeps Map<String, Any> from compiling to a wildcard
 * type, which Retrofit rejects.
 */
package com.cysarix.socanextapp.data.network

import com.cysarix.socanextapp.data.LoginRequest
import com.cysarix.socanextapp.data.LoginResponse
import com.cysarix.socanextapp.data.models.ActualizarCilindroRequest
import com.cysarix.socanextapp.data.models.ActualizarReguladorRequest
import com.cysarix.socanextapp.data.models.AprobarCoordenadasRequest
import com.cysarix.socanextapp.data.models.ChipResponse
import com.cysarix.socanextapp.data.models.ChipTypeResponse
import com.cysarix.socanextapp.data.models.CilindroResponse
import com.cysarix.socanextapp.data.models.CoordenadasListResponse
import com.cysarix.socanextapp.data.models.CoordenadasPendientesRequest
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.EditarCoordenadaRequest
import com.cysarix.socanextapp.data.models.EliminarCilindroRequest
import com.cysarix.socanextapp.data.models.EliminarCilindroResponse
import com.cysarix.socanextapp.data.models.EliminarCoordenadaRequest
import com.cysarix.socanextapp.data.models.EntityRequest
import com.cysarix.socanextapp.data.models.GeneracionResponse
import com.cysarix.socanextapp.data.models.GuardarCilindroRequest
import com.cysarix.socanextapp.data.models.GuardarCilindroResponse
import com.cysarix.socanextapp.data.models.GuardarReguladorRequest
import com.cysarix.socanextapp.data.models.GuardarReguladorResponse
import com.cysarix.socanextapp.data.models.MarcaCilindroResponse
import com.cysarix.socanextapp.data.models.MarcaReguladorResponse
import com.cysarix.socanextapp.data.models.MarcaVehiculoResponse
import com.cysarix.socanextapp.data.models.RechazarCoordenadasRequest
import com.cysarix.socanextapp.data.models.RegistrarCoordenadasRequest
import com.cysarix.socanextapp.data.models.RegistroVehiculoRequest
import com.cysarix.socanextapp.data.models.RegistroVehiculoResponse
import com.cysarix.socanextapp.data.models.SimcomResponse
import com.cysarix.socanextapp.data.models.TallerCoordenadasRequest
import com.cysarix.socanextapp.data.models.TallerCoordenadasResponse
import com.cysarix.socanextapp.data.models.TallerRequest
import com.cysarix.socanextapp.data.models.TallerResponse
import com.cysarix.socanextapp.data.models.TipoCombustibleResponse
import com.cysarix.socanextapp.data.models.UpdateChipRequest
import com.cysarix.socanextapp.data.models.UpdateChipResponse
import com.cysarix.socanextapp.data.models.VehiculoResponse
import com.cysarix.socanextapp.data.models.VentaChipRequest
import com.cysarix.socanextapp.data.models.VentaChipResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * No method declares a header, so each request carries only what OkHttp and the Gson converter
 * set.
 */
interface ApiService {
    /**
     * The answer is parsed into LoginResponse only on a 2xx status; otherwise body() is null and
     * errorBody() holds the server's text.
     */
    @POST("login")
    suspend fun login(@Body loginRequest: LoginRequest): Response<LoginResponse>
    
    // Servicios de estaciones/talleres
    @POST("estaciones/viewestaent")
    suspend fun getTalleres(@Body request: TallerRequest): Response<TallerResponse>
    
    /**
     * Gson writes the fields of TallerCoordenadasRequest as the JSON keys of the body.
     */
    @POST("estaciones/viewone")
    suspend fun getTallerCoordenadas(@Body request: TallerCoordenadasRequest): Response<TallerCoordenadasResponse>
    
    /**
     * The map is sent as a flat JSON object, so one entry k to v becomes {"k":"v"}; the keys are
     * left to the caller.
     */
    @POST("vehiculos/viewplaca")
    suspend fun getVehiculos(@Body request: Map<String, String>): Response<VehiculoResponse>

    /**
     * Same path and method as getChipTypesGet, which differs only by its default empty body.
     */
    @POST("vehiculoschips/view")
    suspend fun getChipTypes(@Body request: Map<String, String>): Response<ChipTypeResponse>

    /**
     * Despite its name this is a POST; called with no argument it sends {}.
     */
    @POST("vehiculoschips/view")
    suspend fun getChipTypesGet(@Body request: Map<String, String> = emptyMap()): Response<ChipTypeResponse>

    // Obtener chips relacionados con placa (serial o placa suelta)
    @POST("vehiculoschips/viewchips")
    suspend fun getChipsBySerial(@Body request: Map<String, String>): Response<ChipResponse>
    
    /**
     * getTiposCombustible below takes the same EntityRequest type.
     */
    @POST("vehiculosmarcas/view")
    suspend fun getMarcasVehiculos(@Body request: EntityRequest): Response<MarcaVehiculoResponse>
    
    @POST("vehiculoscombustion/view")
    suspend fun getTiposCombustible(@Body request: EntityRequest): Response<TipoCombustibleResponse>
    
    // ===== SERVICIOS DE GENERACIÓN =====
    @POST("generacion/view")
    suspend fun getGeneraciones(@Body request: Map<String, String> = emptyMap()): Response<GeneracionResponse>
    
    // ===== SERVICIOS DE MARCAS DE CILINDROS =====
    @POST("marcascilindros/viewmarcas")
    suspend fun getMarcasCilindros(@Body request: Map<String, String> = emptyMap()): Response<MarcaCilindroResponse>
    
    // ===== SERVICIOS DE CILINDROS =====
    @POST("cilindros/viewser")
    suspend fun getCilindroBySerial(@Body request: Map<String, String>): Response<CilindroResponse>
    
    /**
     * actualizarCilindro answers with the same GuardarCilindroResponse, so both results are read
     * the same way.
     */
    @POST("cilindros/store")
    suspend fun guardarCilindro(@Body request: GuardarCilindroRequest): Response<GuardarCilindroResponse>
    
    // ===== SERVICIOS DE REGULADORES =====
    @POST("reguladores/view")
    suspend fun getMarcasReguladores(@Body request: Map<String, String> = emptyMap()): Response<MarcaReguladorResponse>
    
    /**
     * Shares its path and method with actualizarRegulador, so the server can tell them apart only
     * by the body's fields.
     */
    @POST("reguladores/store")
    suspend fun guardarRegulador(@Body request: GuardarReguladorRequest): Response<GuardarReguladorResponse>

    /**
     * Same path, method and response type as guardarRegulador; only the fields of
     * ActualizarReguladorRequest set it apart.
     */
    @POST("reguladores/store")
    suspend fun actualizarRegulador(@Body request: ActualizarReguladorRequest): Response<GuardarReguladorResponse>
    
    // Servicio de consulta SIMCOM (GET)
    @GET("https://plate-lookup.example/consulta.php")
    suspend fun getSimcomVehiculo(@Query("placa") placa: String): Response<SimcomResponse>

    /**
     * Nested path, resolved as BASE_URL plus vehiculoschips/venta/store.
     */
    @POST("vehiculoschips/venta/store")
    suspend fun registrarVentaChip(@Body request: VentaChipRequest): Response<VentaChipResponse>
    
    /**
     * Typed create call, while actualizarVehiculo below sends a loose map instead.
     */
    @POST("vehiculos/store")
    suspend fun registrarVehiculo(@Body request: RegistroVehiculoRequest): Response<RegistroVehiculoResponse>

    /**
     * The body is the map VehiculosEquipoViewModel.actualizarDatosVehiculo builds; only the status
     * of the answer is read.
     */
    @POST("vehiculos/update")
    suspend fun actualizarVehiculo(@Body request: Map<String, @JvmSuppressWildcards Any>): Response<Unit>
    
    /**
     * Reuses GuardarCilindroResponse, so its result parses like that of guardarCilindro.
     */
    @POST("cilindros/update")
    suspend fun actualizarCilindro(@Body request: ActualizarCilindroRequest): Response<GuardarCilindroResponse>
    
    /**
     * Deletion is a POST with a body, not an HTTP DELETE, so what to delete travels in
     * EliminarCilindroRequest.
     */
    @POST("cilindros/delete")
    suspend fun eliminarCilindro(@Body request: EliminarCilindroRequest): Response<EliminarCilindroResponse>

    // ===== SERVICIOS DE COORDENADAS DE TALLERES =====
    @POST("tallerescoordenadas/pendientes")
    suspend fun getCoordenadasPendientes(@Body request: CoordenadasPendientesRequest): Response<CoordenadasListResponse>

    /**
     * editar, aprobar, eliminar, rechazar and registrar all return CoordenadasResponse, while the
     * pending list above returns CoordenadasListResponse.
     */
    @POST("tallerescoordenadas/editar")
    suspend fun editarCoordenada(@Body request: EditarCoordenadaRequest): Response<CoordenadasResponse>

    @POST("tallerescoordenadas/aprobar")
    suspend fun aprobarCoordenadas(@Body request: AprobarCoordenadasRequest): Response<CoordenadasResponse>

    @POST("tallerescoordenadas/eliminar")
    suspend fun eliminarCoordenada(@Body request: EliminarCoordenadaRequest): Response<CoordenadasResponse>

    @POST("tallerescoordenadas/rechazar")
    suspend fun rechazarCoordenadas(@Body request: RechazarCoordenadasRequest): Response<CoordenadasResponse>

    /**
     * As with the other coordinate calls, the status must be checked before body(), which is null
     * on a non-2xx answer.
     */
    @POST("tallerescoordenadas/registrar")
    suspend fun registrarCoordenadas(@Body request: RegistrarCoordenadasRequest): Response<CoordenadasResponse>

    // ===== SERVICIOS DE ACTUALIZACIÓN DE CHIP =====
    @POST("vehiculos/updatechip")
    suspend fun updateChip(@Body request: UpdateChipRequest): Response<UpdateChipResponse>
}
