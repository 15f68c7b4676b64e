// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location).
// lastLocation answers from Android's LocationManager last known fix (GPS, then network); with neither
// location permission granted the task fails with a SecurityException, as the real client does.
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient internal constructor(private val context: Context) {

    val lastLocation: Task<Location?>
        get() = Task(runCatching {
            val permisos = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            if (permisos.none { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                throw SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission")
            }
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        })
}
