/*
 * Tests ValidacionUbicacionDialog alone against an approved coordinate matching workshop 11, with
 * Robolectric controlling location permissions and the last known GPS fix. Each test sets
 * permissions and the fix before mostrar composes the dialog. It then checks the distance text,
 * the in-range or out-of-range verdict and which buttons are enabled. The asignar and venta
 * counters record which callback the buttons fire. The permission tests answer the activity's last
 * recorded request themselves, as the system would after the user replied.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.data.models.TallerCoordenada
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ValidacionUbicacionDialogTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val permisos = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * JUnit creates a new instance for each test, so both counters start at 0.
     */
    private var asignar = 0
    private var venta = 0

    // Coordenada aprobada del taller sembrado 11 (stubs/data.json)
    private fun coordenada(radio: Int? = 100) = TallerCoordenada(
        id = 1, tipo = "GPS", idEst = 11, idEntidad = 3, alias = "Entrada principal", autorizado = 1,
        latitud = "4.609800", longitud = "-74.081700", radioPermitido = radio, idInspector = 21, estado = 1,
        createdAt = "", updatedAt = "", nombreTaller = "Taller GNV Centro"
    )

    // Última ubicación conocida a tantos metros al norte de la coordenada (null: ninguna)
    private fun ubicarAlNorte(metros: Double?) {
        // A null distance plants a null location, so the GPS provider has no last known fix.
        // Otherwise the fix lies metros / 110580 degrees of latitude north of the coordinate.
        val locationManager = app.getSystemService(LocationManager::class.java)
        val ubicacion = metros?.let {
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 4.6098 + it / 110_580.0; longitude = -74.0817 }
        }
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, ubicacion)
    }

    /**
     * The default argument is the coordinate with a 100 m radius.
     */
    private fun mostrar(coordenada: TallerCoordenada = coordenada()) = composeRule.setContent {
        ValidacionUbicacionDialog(coordenada, onDismiss = {}, onValidacionExitosa = { asignar++ }, onVentaChips = { venta++ })
    }

    /**
     * A shorter timeout than the screen tests, because the dialog needs no network.
     */
    private fun esperarTexto(texto: String) = composeRule.waitUntil(5_000) {
        composeRule.onAllNodes(androidx.compose.ui.test.hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun dentroDelRadioAsignaYVendeChips() {
        shadowOf(app).grantPermissions(*permisos)
        ubicarAlNorte(40.0)
        mostrar()
        // 40 m is within the 100 m radius.
        esperarTexto("Distancia: 40 metros")
        composeRule.onNodeWithText("✓ Estás dentro del rango permitido").assertExists()

        // Confirmar Ubicación must be pressed before "Asignar chips" appears, and one click
        // increments asignar exactly once.
        composeRule.onNodeWithText("Confirmar Ubicación").assertIsEnabled().performClick()
        composeRule.onNodeWithText("Asignar chips").performClick()
        composeRule.waitForIdle()
        assertEquals(1, asignar)

        composeRule.onNodeWithText("Venta de chips").assertIsEnabled().performClick()
        composeRule.onNodeWithText("Venta").performClick()
        composeRule.waitForIdle()
        assertEquals(1, venta)
    }

    @Test
    fun fueraDelRadioRechazaConLaDistancia() {
        shadowOf(app).grantPermissions(*permisos)
        // 500 m is outside the 100 m radius, so both actions stay disabled.
        ubicarAlNorte(500.0)
        mostrar()
        esperarTexto("Distancia: 500 metros")
        composeRule.onNodeWithText("✗ Estás fuera del rango permitido").assertExists()
        composeRule.onNodeWithText("Confirmar Ubicación").assertIsNotEnabled()
        composeRule.onNodeWithText("Venta de chips").assertIsNotEnabled()
    }

    @Test
    fun sinUbicacionMuestraErrorYSusDetalles() {
        shadowOf(app).grantPermissions(*permisos)
        ubicarAlNorte(null)
        mostrar()
        // With no fix the dialog reports an error, and the technical code appears only after
        // "Detalles técnicos" is expanded.
        esperarTexto("Error al obtener ubicación")
        composeRule.onNodeWithText("No se pudo obtener la ubicación actual").assertExists()
        composeRule.onNodeWithText("Confirmar Ubicación").assertIsNotEnabled()
        composeRule.onNodeWithText("Detalles técnicos").performClick()
        esperarTexto("UBICACION_NULL")
    }

    @Test
    fun sinPermisosLosPideYConcedidosUbica() {
        shadowOf(app).denyPermissions(*permisos)
        ubicarAlNorte(40.0)
        mostrar()
        composeRule.onNodeWithText("Permisos de Ubicación Requeridos").assertExists()
        composeRule.onNodeWithText("Conceder Permisos").performClick()
        composeRule.waitForIdle()

        val activity = composeRule.activity
        // Pressing "Conceder Permisos" records a permission request on the shadow activity.
        val solicitud = shadowOf(activity).lastRequestedPermission
        // Both fine and coarse location must be requested; comparing sets ignores their order.
        assertEquals(permisos.toSet(), solicitud.requestedPermissions.toSet())
        // Granted in the shadow before the result is delivered, so that any later check of the
        // permission status sees them as granted.
        shadowOf(app).grantPermissions(*permisos)
        activity.onRequestPermissionsResult(
            solicitud.requestCode, solicitud.requestedPermissions,
            IntArray(solicitud.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        esperarTexto("Distancia: 40 metros")
    }

    @Test
    fun permisosDenegadosMuestranLaTarjetaDeDenegados() {
        // No fix is planted, because with permissions denied the test expects only the
        // blocked-permissions card.
        shadowOf(app).denyPermissions(*permisos)
        mostrar()
        composeRule.onNodeWithText("Conceder Permisos").performClick()
        composeRule.waitForIdle()
        val solicitud = shadowOf(composeRule.activity).lastRequestedPermission
        composeRule.activity.onRequestPermissionsResult(
            solicitud.requestCode, solicitud.requestedPermissions,
            IntArray(solicitud.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        // A denied result replaces the request card with the blocked one and keeps confirmation
        // disabled.
        esperarTexto("Permisos de Ubicación Bloqueados")
        composeRule.onNodeWithText("Confirmar Ubicación").assertIsNotEnabled()
    }

    @Test
    fun sinRadioSeUsanCienMetros() {
        shadowOf(app).grantPermissions(*permisos)
        // A null radius falls back to 100 m, so a fix 90 m away still counts as in range.
        ubicarAlNorte(90.0)
        mostrar(coordenada(radio = null))
        esperarTexto("Radio permitido: 100 metros")
        composeRule.onNodeWithText("✓ Estás dentro del rango permitido").assertExists()
    }
}
