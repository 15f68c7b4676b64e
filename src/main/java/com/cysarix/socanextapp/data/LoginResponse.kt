package com.cysarix.socanextapp.data

/**
 * Login result with a status code, a token, user, entity and role fields, and an error string.
 */
data class LoginResponse(
    val statusCode: Int,
    val token: String,
    val id: Int,
    val nombre: String,
    val idEnt: Int,
    val entidad: String,
    val idRol: Int,
    val nomRol: String,
    val comercial: Int,
    val codigo: String,
    val error: String
)
