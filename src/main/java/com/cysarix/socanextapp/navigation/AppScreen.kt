/*
 * Defines the app's fixed set of navigation destinations as singleton subclasses. Each one carries
 * the route pattern registered with the navigation graph, a display title and an icon. Routes with
 * {name} placeholders expect callers to substitute real path segments, and some objects build
 * those strings through their own createRoute.
 */
package com.cysarix.socanextapp.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sealed class that centralizes all navigation routes in the app
 */
sealed class AppScreen(val route: String, val title: String, val icon: ImageVector) {
    object Login : AppScreen("login", "Iniciar Sesión", Icons.Filled.Person)
    object SeleccionarFuenteDatos : AppScreen("seleccionar_fuente_datos", "Seleccionar Fuente de Datos", Icons.Filled.Person)
    object Modern : AppScreen("modern", "iButton", Icons.Filled.Memory)
    object Classic : AppScreen("classic", "Clásica", Icons.Filled.Home)
    object Update : AppScreen("update", "Actualización", Icons.Filled.Person)
    /**
     * Registered under the bare route; createRoute appends ventaIdDestino as a query argument,
     * turning any value to text through the string template, so 12 gives
     * "seleccionar_taller?ventaIdDestino=12".
     */
    object SeleccionarTaller : AppScreen("seleccionar_taller", "Seleccionar Taller", Icons.Filled.Person) {
        fun createRoute(ventaIdDestino: Any): String {
            return "seleccionar_taller?ventaIdDestino=$ventaIdDestino"
        }
    }
    object MenuCertificacion : AppScreen("menu_certificacion", "Menu Certificación", Icons.Filled.Person)
    object AsignarChip : AppScreen(
        "asignar_chip/{tallerId}/{tallerNombre}",
        "Asignar Chip",
        Icons.Filled.Person
    ) {
        /**
         * Fills both placeholders in pattern order with the values as given, without encoding, so
         * tallerId 7 and tallerNombre "Norte" give "asignar_chip/7/Norte".
         */
        fun createRoute(tallerId: Int, tallerNombre: String): String {
            return "asignar_chip/$tallerId/$tallerNombre"
        }
    }
    object EditarVehiculo : AppScreen("editar_vehiculo", "Editar Vehículo", Icons.Filled.Person)
    /**
     * No builder here, so callers must replace {fuenteDatos} themselves with a single path
     * segment.
     */
    object MenuConsultas : AppScreen(
        "menu_consultas/{fuenteDatos}",
        "Menu Consultas",
        Icons.Filled.Person
    )
    /**
     * Callers must supply all five segments in exactly this order, idProg, idEnt, idTaller, idEva,
     * nomTaller, because matching is by position.
     */
    object RegistrarVehiculo : AppScreen(
        "registrar_vehiculo/{idProg}/{idEnt}/{idTaller}/{idEva}/{nomTaller}",
        "Registrar Vehículo",
        Icons.Filled.Person
    )
    object Profile : AppScreen("profile", "Perfil", Icons.Filled.Person)
    object VehiculosEquipo : AppScreen(
        "vehiculos_equipo/{idVeh}/{placa}",
        "Equipos del Vehículo",
        Icons.Filled.Person
    )
    
    object TallerCoordenadas : AppScreen(
        "taller_coordenadas/{tallerId}/{tallerNombre}",
        "Coordenadas del Taller",
        Icons.Filled.Person
    ) {
        /**
         * Unlike AsignarChip, tallerId is taken as a String here, and both values are inserted
         * into the path unchanged.
         */
        fun createRoute(tallerId: String, tallerNombre: String): String {
            return "taller_coordenadas/$tallerId/$tallerNombre"
        }
    }
    
    object VentaChips : AppScreen("venta_chips", "Venta de Chips", Icons.Filled.Person) {
        fun createRoute(tallerId: Any): String {
            return "venta_chips/$tallerId"
        }
    }
}
