/*
 * Fills the three slots of the search screen's top bar: a centered title with a data-source
 * caption, a back button and a row of action icons. None of them holds state. The title depends
 * only on fuenteDatos, and the two navigation pieces only call navigate on the NavHostController
 * passed in, using routes from AppScreen.
 */
package com.cysarix.socanextapp.ui.consultas

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.navigation.AppScreen

/**
 * Title of the search screen with the data source it queries ("sicom" or the backend).
 */
@Composable
fun MenuConsultasTitle(fuenteDatos: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = "Consultas",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        // The match ignores case, so "SICOM" and "Sicom" both give the SICOM caption; every other
        // value gives the integration caption.
        Text(
            text = if (fuenteDatos.equals("sicom", ignoreCase = true)) "Fuente: SICOM" else "Fuente: Integración",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary
        )
    }
}

/**
 * Back arrow: returns to the data source picker, reusing its entry instead of stacking another.
 */
@Composable
fun MenuConsultasNavigation(navController: NavHostController) {
    IconButton(onClick = {
        navController.navigate(AppScreen.SeleccionarFuenteDatos.route) {
            // launchSingleTop stops a second picker from being pushed when the picker is already
            // on top of the back stack.
            launchSingleTop = true
            // popUpTo is not inclusive: entries above the picker's existing entry are popped and
            // the picker itself is kept, so going back does not grow the stack.
            popUpTo(AppScreen.SeleccionarFuenteDatos.route)
        }
    }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
    }
}

/**
 * Top bar actions: vehicle edit, certification menu and chip sale (workshop picker, no preset id).
 */
@Composable
fun MenuConsultasActions(navController: NavHostController) {
    // These navigate calls set no options, so each tap pushes a new entry above the search screen,
    // and back returns here.
    IconButton(onClick = { navController.navigate(AppScreen.EditarVehiculo.route) }) {
        Icon(Icons.Filled.DirectionsCar, contentDescription = "Editar vehículo")
    }
    IconButton(onClick = { navController.navigate(AppScreen.MenuCertificacion.route) }) {
        Icon(Icons.Filled.VerifiedUser, contentDescription = "Certificación")
    }
    IconButton(onClick = { navController.navigate(AppScreen.SeleccionarTaller.route) }) {
        Icon(Icons.Filled.PointOfSale, contentDescription = "Venta de chips")
    }
}
