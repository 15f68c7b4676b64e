/*
 * Renders a searchable list of workshops and reports the one the user taps. The screen reads a
 * single state flow from SeleccionarTallerViewModel and sends the typed search text back through
 * onSearchQueryChange. The rows shown are whatever filteredTalleres holds after the view model
 * applies that query. By default the view model is built through SeleccionarTallerViewModelFactory
 * from the application context, so a preview or test must pass its own instance. Navigation is
 * left to the caller: back goes to onBackClick, and a tap goes to onTallerSeleccionado with the
 * workshop id and a program id.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.app.Application
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Lista de talleres de la entidad de la sesión con búsqueda. Al tocar un taller se entrega su id y
 * el id de programa: ventaIdInicial cuando la pantalla lo recibió, si no el idProg del taller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeleccionarTallerScreen(
    onTallerSeleccionado: (tallerId: Int, programaId: String) -> Unit,
    onBackClick: () -> Unit,
    ventaIdInicial: String? = null,
    viewModel: SeleccionarTallerViewModel = viewModel(
        factory = SeleccionarTallerViewModelFactory(LocalContext.current.applicationContext as Application)
    )
) {
    // collectAsState recomposes the screen on every new state value, and the search text, error,
    // loading flag and filtered list are all read from this one snapshot.
    val state by viewModel.state.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Seleccionar Taller") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The field is controlled: it shows state.searchQuery, so typed text appears only once
            // the view model has written it back into state.
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = { viewModel.onSearchQueryChange(it) },
                label = { Text("Buscar taller") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )

            // An error is shown above the content but does not replace it; the spinner or the list
            // below still renders.
            state.error?.let { error ->
                Text(text = error, color = MaterialTheme.colorScheme.error)
            }

            // While loading, the spinner replaces the list entirely, so no row can be tapped until
            // isLoading turns false.
            if (state.isLoading) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Rows come from filteredTalleres rather than the full list, so a query that
                    // matches nothing simply shows no rows.
                    items(state.filteredTalleres) { taller ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The parameters are fetched at tap time even when they go
                                    // unused. A non-null ventaIdInicial always wins; only when it
                                    // is null is idProg read, and getValue throws
                                    // NoSuchElementException if the map has no such key. Example:
                                    // ventaIdInicial = "57" sends (taller.id, "57"); with null and
                                    // idProg = 12 it sends (taller.id, "12").
                                    val parametros = viewModel.obtenerParametrosTaller(taller)
                                    onTallerSeleccionado(
                                        taller.id,
                                        ventaIdInicial ?: parametros.getValue("idProg").toString()
                                    )
                                }
                        ) {
                            Column(modifier = Modifier.padding(16.dp)) {
                                Text(
                                    text = taller.nomTaller,
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold
                                )
                                // The address line is left out when direccion is null, while the
                                // city line is always shown.
                                taller.direccion?.let { Text(text = it, style = MaterialTheme.typography.bodySmall) }
                                Text(text = taller.nomCiu, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}
