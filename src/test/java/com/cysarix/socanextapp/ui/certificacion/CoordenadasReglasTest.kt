/*
 * Tests CoordenadasViewModel rules without any UI. Registration is checked for input sanitising by
 * reading back what the test backend stored, and editing is checked against the radius and alias
 * rules. esperarQue replaces awaiting coroutines: it polls the state while advancing the paused
 * main looper.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.data.models.TallerCoordenada
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoordenadasReglasTest {
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private fun viewModel() = CoordenadasViewModelFactory(context).create(CoordenadasViewModel::class.java)

    /**
     * Polls for up to 15 s and fails with IllegalStateException after that. Each round advances
     * the main looper 50 ms and sleeps 20 ms so work on other threads can finish.
     */
    private fun esperarQue(condicion: () -> Boolean) {
        val fin = System.currentTimeMillis() + 15_000
        while (!condicion()) {
            check(System.currentTimeMillis() < fin) { "condición no cumplida" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Before fun backend() = TestBackend.start()

    @After fun limpiar() = borrarCreadas()

    @Test
    fun comaDecimalYSignoMenosTipograficoSeSanitizanAlRegistrar() {
        iniciarSesion("director", "Director#2024")
        val vm = viewModel()
        vm.cargarTalleresParaCoordenadas()
        esperarQue { vm.uiState.value.talleres.any { it.tallerInfo.id == 13 } }
        vm.mostrarDialogoRegistrar(vm.uiState.value.talleres.first { it.tallerInfo.id == 13 })
        val alias = "Coma-${System.nanoTime()}"

        // Sends a padded latitude with a decimal comma and a longitude with a U+2212 minus sign.
        // The assert below expects "4.571234" and "-74.123456" to be stored.
        vm.actualizarRegistro(latitud = " 4,571234 ", longitud = "\u221274,123456", alias = alias)
        vm.registrarCoordenadas()

        esperarQue { vm.uiState.value.mostrarDialogoExito }
        // Recorded in creadas so the @After hook deletes it from the backend.
        val registrada = coordenadaDelTaller(13, alias)!!.also { creadas += it.id }
        assertEquals("4.571234" to "-74.123456", registrada.latitud to registrada.longitud)
    }

    @Test
    fun elRadioEditadoDebeSerUnEnteroMayorQueCero() {
        val vm = viewModel()
        vm.mostrarDialogoEditar(
            TallerCoordenada(1, "TALLER", 11, 3, alias = "Entrada", autorizado = 1, latitud = "4.6098", longitud = "-74.0817",
                radioPermitido = 100, idInspector = 22, estado = 1, createdAt = "", updatedAt = "")
        )
        // Zero, negative, fractional and non-numeric radii must all give the same message. The
        // radius string is passed as the assert message, so a failure names the value that broke.
        listOf("0", "-5", "12.5", "abc").forEach { radio ->
            vm.actualizarEdicion(radioPermitido = radio)
            vm.editarCoordenada()
            esperarQue { vm.edicionState.value.errorMessage != null }
            assertEquals(radio, "El radio debe ser un número mayor a 0", vm.edicionState.value.errorMessage)
        }
        // A valid radius with a blank alias isolates the alias rule, showing that a single space
        // counts as empty.
        vm.actualizarEdicion(alias = " ", radioPermitido = "150")
        vm.editarCoordenada()
        esperarQue { vm.edicionState.value.errorMessage != null }
        assertEquals("El alias es obligatorio", vm.edicionState.value.errorMessage)
    }
}
