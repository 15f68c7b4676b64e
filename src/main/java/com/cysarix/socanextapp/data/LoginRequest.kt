/*
 * Login payload of three strings: idEnt, username and password.
 */
package com.cysarix.socanextapp.data

data class LoginRequest(
    val idEnt: String,
    val username: String,
    val password: String
)
