/*
 * Backs the chip-sale form screen. All form fields, read status and alert data live in one
 * immutable VentaChipsState, exposed as a StateFlow. Each setter copies its value into the state,
 * clears related error text and recomputes puedeGuardar. leerIButtonId checks for the USB reader
 * and its permission, starts a read, then follows detectedDevices and copies the first device's
 * formatted ROM id into idChip. registrarVenta applies stricter rules, then sends the sale and
 * turns the result into an alert type and message; confirming an alert after a success resets the
 * form.
 */
package com.cysarix.socanextapp.ui.ventas

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.ResultadoVentaChip
import com.cysarix.socanextapp.data.models.VentaChipRequest
import com.cysarix.socanextapp.data.repositories.VentaChipRepository
import com.cysarix.socanextapp.ibutton.core.IButtonRepository
import com.cysarix.socanextapp.ui.certificacion.components.TipoAlertaVenta
import com.cysarix.socanextapp.ui.certificacion.components.determinarTipoAlerta
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException

class VentaChipsViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val TAG = "com.cysarix.socanextapp-iButton"
    }

    // Estado de la UI
    private val _state = MutableStateFlow(VentaChipsState())
    /**
     * Read-only view for the UI. Every write goes through _state, mostly with update, which swaps
     * in a copied state in one step.
     */
    val state: StateFlow<VentaChipsState> = _state.asStateFlow()

    private val iButtonRepository: IButtonRepository = IButtonRepository.createInstance(application)
    private val userPreferences = UserPreferences(application)
    /**
     * Holds the running read coroutine so that a new read can cancel the previous one first.
     * Without it, two collectors could both write idChip.
     */
    private var lecturaJob: Job? = null

    init {
        Log.d(TAG, "Inicializando VentaChipsViewModel")
    }

    // ✅ Validaciones y actualizaciones de estado
    fun updatePlaca(placa: String) {
        // The general error is cleared on every edit, so a message from an earlier failed attempt
        // disappears as soon as the user types.
        _state.update { currentState ->
            currentState.copy(
                placa = placa,
                error = "",
                errorPlaca = ""
            )
        }
        // Runs after the update so that puedeGuardar is computed from the new value.
        validateForm()
    }

    fun updatePlacaConfirmacion(placaConfirmacion: String) {
        _state.update { currentState ->
            currentState.copy(
                placaConfirmacion = placaConfirmacion,
                error = "",
                errorPlaca = ""
            )
        }
        validateForm()
    }

    // ✅ Selección de tipo de venta
    fun updateTipoVenta(tipo: String) {
        _state.update { currentState ->
            currentState.copy(
                tipoVenta = tipo,
                error = ""
            )
        }
        validateForm()
    }

    fun updateIdChip(chipId: String) {
        _state.update { currentState ->
            currentState.copy(
                idChip = chipId,
                error = "",
                errorChip = ""
            )
        }
        validateForm()
    }

    /**
     * Observaciones play no part in puedeGuardar, so validateForm is not called here.
     */
    fun updateObservaciones(observaciones: String) {
        _state.update { currentState ->
            currentState.copy(
                observaciones = observaciones,
                error = ""
            )
        }
    }

    // ✅ Manejo de vehiculoExterno
    fun updateVehiculoExterno(vehiculoExterno: Int?) {
        // Null means the user has not chosen yet, and validateForm keeps saving disabled until a
        // value is set. Resultado is cleared along with the error.
        _state.update { currentState ->
            currentState.copy(
                vehiculoExterno = vehiculoExterno,
                error = "",
                resultado = ""
            )
        }
        validateForm()
    }

    /**
     * This is the light check that enables saving. It only requires non-blank fields, plates equal
     * ignoring case, and a chosen vehiculoExterno. Length, format and hex rules are checked only
     * in validarDatosVenta, so puedeGuardar can be true while registrarVenta still rejects. For
     * example, "abc12" with the confirmation "ABC12" passes here but fails the six-character
     * minimum.
     */
    private fun validateForm() {
        val currentState = _state.value
        var placasCoinciden = false
        if (currentState.placa.isNotEmpty() && currentState.placaConfirmacion.isNotEmpty()) {
            // Both plates are uppercased so that "abc123" and "ABC123" count as a match.
            val placaNormalizada = currentState.placa.uppercase()
            val confirmacionNormalizada = currentState.placaConfirmacion.uppercase()
            placasCoinciden = placaNormalizada == confirmacionNormalizada
        }
        val puedeGuardar = currentState.placa.isNotBlank() &&
                currentState.placaConfirmacion.isNotBlank() &&
                placasCoinciden &&
                currentState.tipoVenta.isNotBlank() &&
                currentState.idChip.isNotBlank() &&
                currentState.vehiculoExterno != null

        _state.update { it.copy(puedeGuardar = puedeGuardar) }
    }

    // ✅ FUNCIÓN UNIFICADA PARA LEER IBUTTON CON REPOSITORIO CENTRALIZADO
    fun leerIButtonId() {
        // 🔧 DEBUG: Confirmar que solo borones activan la lectura
        Log.d(TAG, "🛒 VENTA CHIPS - leerIButtonId() llamado por BOTÓN DE USUARIO")

        // Cancelling the previous job stops its collection of detectedDevices before a new read
        // starts.
        lecturaJob?.cancel()
        lecturaJob = viewModelScope.launch {
            try {
                Log.d(TAG, "Iniciando lectura de iButton")
                // The old id is cleared before reading, so a failed read cannot leave a stale
                // chip. The validateForm call that follows turns puedeGuardar off.
                _state.update { it.copy(idChip = "") }
                validateForm()

                if (!iButtonRepository.hasUsbDevice()) {
                    _state.update { it.copy(errorLectura = "No hay dispositivo USB conectado. Conecte el lector iButton.") }
                    Log.d(TAG, "❌ VENTA CHIPS - Sin dispositivo USB")
                    return@launch
                }

                if (!iButtonRepository.hasUsbPermission()) {
                    Log.d(TAG, "⚠️ VENTA CHIPS - Sin permisos USB, intentando solicitar")
                    // The returned flag decides the outcome: false ends this job with errorLectura
                    // set, and true continues to the read.
                    val permissionGranted = iButtonRepository.requestUsbPermission()
                    if (!permissionGranted) {
                        _state.update { it.copy(errorLectura = "Sin permisos USB. Otorgue permisos al dispositivo.") }
                        Log.d(TAG, "❌ VENTA CHIPS - Permisos USB denegados")
                        return@launch
                    } else {
                        Log.d(TAG, "✅ VENTA CHIPS - Permisos USB concedidos")
                    }
                }

                // ✅ LIMPIAR CAMPOS ANTES DE LEER
                _state.update { it.copy(isLecturaActiva = true, deviceCount = 0, error = "", errorLectura = "") }
                Log.d(TAG, "Leyendo iButton usando repositorio centralizado")

                // 🔧 DEBUG: Confirmar que solo desde este ViewModel se llama al repositorio
                Log.d(TAG, "📖 VENTA CHIPS - Ejecutando iButtonRepository.readIButtons()")
                // The read is started first. The results are then observed through
                // detectedDevices.
                iButtonRepository.readIButtons()

                // With collectLatest, a newer device list cancels the handling of an older one.
                // The coroutine stays in this collection while the flow is active, and lecturaJob
                // is what lets the next read stop it.
                iButtonRepository.detectedDevices.collectLatest { devices: List<Pair<ByteArray, String>> ->
                    _state.update { it.copy(deviceCount = devices.size, isLecturaActiva = false) }

                    // An empty list ends the read with an error message and leaves idChip empty.
                    if (devices.isEmpty()) {
                        _state.update { it.copy(errorLectura = "No se detectó ningún iButton. Verifique que está correctamente conectado.") }
                    } else {
                        // Only the first device is used. For example, with two devices deviceCount
                        // becomes 2, and idChip comes from the first entry.
                        devices.firstOrNull()?.let { device ->
                            val formattedId = getFormattedRomId(device.first)
                            // The formatted id replaces idChip, and validateForm may then
                            // re-enable saving.
                            _state.update { it.copy(idChip = formattedId) }
                            validateForm()
                            Log.d(TAG, "iButton ID capturado: $formattedId")
                        }
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancelling the job does not show up as a read
                // error.
                if (e is CancellationException) throw e
                Log.e(TAG, "Error al leer iButton: ${e.message}", e)
                // isLecturaActiva is set back to false here and when the detected devices arrive.
                _state.update { it.copy(isLecturaActiva = false, error = "Error al leer iButton: ${e.localizedMessage ?: "Error desconocido"}") }
            }
        }
    }

    // FUNCIÓN PRINCIPAL: Registrar venta de chip
    fun registrarVenta(tallerId: Int) {
        // Validation runs before any coroutine starts. The message of the first failing rule
        // becomes an ErrorValidacion alert, and nothing is sent.
        val errorValidacion = validarDatosVenta()
        if (errorValidacion != null) {
            _state.update { it.copy(mostrarAlerta = true, tipoAlerta = TipoAlertaVenta.ErrorValidacion(errorValidacion), mensajeAlerta = errorValidacion) }
            return
        }

        viewModelScope.launch {
            try {
                // isLoading stays true until one of the result branches or the catch block clears
                // it.
                _state.update { it.copy(isLoading = true, error = "") }

                // first() takes the currently stored value of each preference and stops
                // collecting.
                val entityId = userPreferences.entityId.first()
                val userId = userPreferences.userId.first()

                val ventaRequest = VentaChipRequest(
                    idEnt = entityId,
                    idInspector = userId,
                    idEst = tallerId,
                    placa = _state.value.placa,
                    tipoVenta = _state.value.tipoVenta,
                    idChip = _state.value.idChip,
                    observaciones = _state.value.observaciones.takeIf { it.isNotBlank() },
                    vehiculoExterno = _state.value.vehiculoExterno
                )

                Log.d(TAG, "Registrando venta de chip: $ventaRequest")
                val ventaChipRepository = VentaChipRepository(getApplication())

                // The fields are read from _state.value at call time. Blank observaciones are sent
                // as null. Each branch of the sealed result clears isLoading and opens an alert.
                when (val resultado = ventaChipRepository.registrarVentaChipDetallado(
                    tallerId = tallerId.toString(),
                    placaVehiculo = _state.value.placa,
                    idChip = _state.value.idChip,
                    tipoVenta = _state.value.tipoVenta,
                    observaciones = _state.value.observaciones.takeIf { it.isNotBlank() },
                    vehiculoExterno = _state.value.vehiculoExterno
                )) {
                    is ResultadoVentaChip.Exito -> {
                        Log.d(TAG, "Venta registrada exitosamente")
                        _state.update { it.copy(isLoading = false, error = "", mostrarAlerta = true, tipoAlerta = TipoAlertaVenta.Exito, mensajeAlerta = resultado.response.message) }
                    }
                    is ResultadoVentaChip.Error -> {
                        Log.e(TAG, "Error al registrar venta: ${resultado.mensaje}")
                        Log.d(TAG, "Código HTTP recibido: ${resultado.codigoHttp}")
                        // The alert type is chosen from the HTTP code and the message returned by
                        // the repository.
                        val tipoAlerta = determinarTipoAlerta(resultado.codigoHttp, resultado.mensaje)
                        Log.d(TAG, "Tipo de alerta determinado: $tipoAlerta")
                        _state.update { it.copy(isLoading = false, error = "", mostrarAlerta = true, tipoAlerta = tipoAlerta, mensajeAlerta = resultado.mensaje) }
                        Log.d(TAG, "Estado actualizado - mostrarAlerta: true, tipoAlerta: $tipoAlerta")
                    }
                    is ResultadoVentaChip.ErrorConexion -> {
                        Log.e(TAG, "Error de conexión al registrar venta", resultado.excepcion)
                        // exception.message is nullable, so mensajeAlerta can be null here.
                        _state.update { it.copy(isLoading = false, error = "", mostrarAlerta = true, tipoAlerta = TipoAlertaVenta.ErrorConexion, mensajeAlerta = resultado.excepcion.message) }
                    }
                }
            } catch (e: Exception) {
                // Exceptions outside the result types open no alert. They only set the general
                // error text.
                Log.e(TAG, "Excepción al registrar venta", e)
                _state.update { it.copy(isLoading = false, error = "Error de conexión: ${e.message}") }
            }
        }
    }

    /**
     * Returns the message of the first failing rule, or null when every rule passes. The order of
     * the checks decides which message the user sees.
     */
    private fun validarDatosVenta(): String? {
        val currentState = _state.value

        if (currentState.placa.isBlank()) return "La placa del vehículo es obligatoria"
        // The length is checked on the raw plate, before dashes and spaces are removed for the
        // format check below.
        if (currentState.placa.length < 6) return "La placa debe tener al menos 6 caracteres"
        if (currentState.placaConfirmacion.isBlank()) return "Debe confirmar la placa del vehículo"

        // Validar que las placas coincidan
        val placaNormalizada = currentState.placa.uppercase()
        val confirmacionNormalizada = currentState.placaConfirmacion.uppercase()
        if (placaNormalizada != confirmacionNormalizada) {
            return "Las placas no coinciden"
        }

        // After dashes and spaces are removed, the plate must be three letters followed by three
        // or four digits. For example, "abc-123" becomes "abc123" and passes, while "AB1234"
        // fails. The value that is sent keeps its dash.
        val placaRegex = "^[A-Za-z]{3}[0-9]{3,4}$".toRegex()
        if (!placaRegex.matches(currentState.placa.replace("-", "").replace(" ", ""))) {
            return "Formato de placa inválido. Use el formato ABC123 o ABC1234"
        }

        if (currentState.idChip.isBlank()) return "El ID del chip es obligatorio"
        // The chip id must be exactly 16 hex characters. For example, "0123456789ABCDEF" passes, a
        // 15-character id fails on length, and any "G" fails the hex check.
        if (currentState.idChip.length != 16) return "El ID del chip debe tener exactamente 16 caracteres"
        val chipHexRegex = "^[0-9A-Fa-f]+$".toRegex()
        if (!chipHexRegex.matches(currentState.idChip)) return "El ID del chip debe contener solo caracteres hexadecimales (0-9, A-F)"
        if (currentState.tipoVenta.isBlank()) return "Debe seleccionar un tipo de venta"
        if (currentState.vehiculoExterno == null) return "Debe seleccionar si el vehículo es certificado por CCC"

        // Si el vehículo fue marcado como certificado (vehiculoExterno = 0), no permitir el registro
        if (currentState.vehiculoExterno == 0) return "Esta opción es solo para vehículos NO certificados por CCC. Si el vehículo fue certificado, debe registrarlo primero en SocaNext y luego usar \"Asignar Chips\""

        // Observaciones longer than 500 characters are rejected, blank or not.
        if (currentState.observaciones.length > 500) return "Las observaciones no pueden exceder 500 caracteres"

        return null
    }

    fun clearForm() {
        // Replaces the whole state with defaults, so read status, alert fields and puedeGuardar
        // are reset as well.
        _state.value = VentaChipsState()
    }

    fun clearChip() {
        // validateForm follows so that saving is disabled once the chip is gone.
        _state.update { it.copy(idChip = "", errorChip = "") }
        validateForm()
    }

    /**
     * All three alert fields are reset together, so the next alert starts with no leftover type or
     * message.
     */
    fun cerrarAlerta() {
        _state.update { it.copy(mostrarAlerta = false, tipoAlerta = null, mensajeAlerta = null) }
    }

    fun confirmarAlerta() {
        // Only a successful sale resets the form. Every other alert type keeps the input so the
        // user can correct it and send again.
        when (_state.value.tipoAlerta) {
            is TipoAlertaVenta.Exito -> clearForm()
            is TipoAlertaVenta.ErrorConexion -> { /* No hacer nada */ }
            else -> { /* No hacer nada */ }
        }
        // Runs after clearForm. clearForm has already reset the alert fields, so this call changes
        // nothing in the success case.
        cerrarAlerta()
    }

    /**
     * Closes the alert without clearing the form, even after a success.
     */
    fun cancelarAlerta() {
        cerrarAlerta()
    }

    fun limpiarError() {
        // Only the general error is cleared. errorLectura, errorPlaca and errorChip keep their
        // values.
        _state.update { it.copy(error = "") }
    }
}
