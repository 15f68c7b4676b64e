/*
 * Immutable login form state; the defaults give an idle, logged-out form with empty credentials,
 * no error and entity id "3".
 */
package com.cysarix.socanextapp.ui.login

data class LoginUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val isLoggedIn: Boolean = false,
    val username: String = "",
    val password: String = "",
    val entityId: String = "3",
    val easterEggActivated: Boolean = false
)
