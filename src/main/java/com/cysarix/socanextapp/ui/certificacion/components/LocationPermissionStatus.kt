/*
 * Holds location-permission UI state: it starts as CHECKING, allows requests and shows no
 * rationale.
 */
package com.cysarix.socanextapp.ui.certificacion.components

data class LocationPermissionStatus(
    val state: LocationPermissionState = LocationPermissionState.CHECKING,
    val shouldShowRationale: Boolean = false,
    val canRequestPermissions: Boolean = true
)
