/*
 * Checks sale and chip rules without any screen. It covers how an HTTP status code plus a server
 * message map to an alert type, how the accepted chip ID length depends on the chip type, and
 * which client-side checks VentaChipsViewModel applies before a sale is sent. Robolectric provides
 * the Application that the view model needs.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.ui.certificacion.components.ChipIdFormatter
import com.cysarix.socanextapp.ui.certificacion.components.TipoAlertaVenta
import com.cysarix.socanextapp.ui.certificacion.components.determinarTipoAlerta
import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReglasVentaYChipTest {

    @Test
    fun tipoDeAlertaSegunCodigoYMensaje() {
        // Only 201 counts as success; 200 falls through to the general error with the code in its
        // text.
        assertEquals(TipoAlertaVenta.Exito, determinarTipoAlerta(201, null))
        assertEquals(TipoAlertaVenta.ChipDuplicado, determinarTipoAlerta(409, "El chip ya fue vendido"))
        // For 400, the message "Placa y chip malos" is replaced with a fixed plate-format message,
        // while "Tipo de venta no válido" is passed through unchanged.
        assertEquals(TipoAlertaVenta.ErrorValidacion("Formato de placa inválido"), determinarTipoAlerta(400, "Placa y chip malos"))
        assertEquals(TipoAlertaVenta.ErrorValidacion("Tipo de venta no válido"), determinarTipoAlerta(400, "Tipo de venta no válido"))
        // 404 gives a fixed text whatever the server said, and an unlisted code such as 418 passes
        // the server message through.
        assertEquals(TipoAlertaVenta.ErrorValidacion("Recurso no encontrado. Verifique los datos"), determinarTipoAlerta(404, "No hay vehículo"))
        assertEquals(TipoAlertaVenta.ErrorValidacion("otro"), determinarTipoAlerta(418, "otro"))
        // 503 and 0 (no HTTP response) both map to a connection error.
        assertEquals(TipoAlertaVenta.ErrorConexion, determinarTipoAlerta(503, null))
        assertEquals(TipoAlertaVenta.ErrorConexion, determinarTipoAlerta(0, null))
        assertEquals(TipoAlertaVenta.ErrorGeneral("Error desconocido (Código: 200)"), determinarTipoAlerta(200, null))
    }

    @Test
    fun longitudDelIdSegunTipoDeChip() {
        // iButton IDs are 16 characters long: 16 passes and 17 fails, while NFC accepts 5
        // characters and rejects 4.
        assertTrue(ChipIdFormatter.isValidForChipType("0111223344556675", "iButton"))
        assertFalse(ChipIdFormatter.isValidForChipType("01112233445566750", "IBUTTON"))
        assertTrue(ChipIdFormatter.isValidForChipType("04A1B", "NFC"))
        assertFalse(ChipIdFormatter.isValidForChipType("04A1", "NFC"))
    }

    @Test
    fun ventaRechazaPlacaMalFormadaChipNoHexYVehiculoCertificado() {
        val vm = VentaChipsViewModel(ApplicationProvider.getApplicationContext<Application>())
        // Clears the form on every attempt so that inputs from the previous attempt cannot leak
        // in. Plate and confirmation always match here, so only the field under test can fail. The
        // message is read right after registrarVenta, so these rejections must be set
        // synchronously.
        fun intentar(placa: String, chip: String, externo: Int): String? {
            vm.clearForm()
            vm.updatePlaca(placa); vm.updatePlacaConfirmacion(placa); vm.updateTipoVenta("venta")
            vm.updateIdChip(chip); vm.updateVehiculoExterno(externo)
            vm.registrarVenta(11)
            return vm.state.value.mensajeAlerta
        }
        // Two letters followed by five digits fits neither ABC123 nor ABC1234.
        assertEquals("Formato de placa inválido. Use el formato ABC123 o ABC1234", intentar("AB12345", "0111223344556675", 1))
        // Still 16 characters long, so only the final non-hex 'Z' triggers the error.
        assertEquals("El ID del chip debe contener solo caracteres hexadecimales (0-9, A-F)", intentar("ABC123", "011122334455667Z", 1))
        // externo = 0 marks the vehicle as certified, and this sale option refuses it.
        assertTrue(intentar("ABC123", "0111223344556675", 0)!!.startsWith("Esta opción es solo para vehículos NO certificados"))
    }
}
