/*
 * Edit callback that CoordenadaRechazadaItemContent builds for each row. It logs the alias at
 * debug level under the GestionarCoordenadasScreen tag and then opens the view model's edit dialog
 * for that coordinate.
 */
package com.cysarix.socanextapp.ui.certificacion;

import android.util.Log;

import com.cysarix.socanextapp.data.models.TallerCoordenada;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class EditarCoordenadaEnRechazadas extends Lambda<Unit> implements Function1<TallerCoordenada, Unit> {
    final TallerCoordenadasViewModel viewModel;

    EditarCoordenadaEnRechazadas(TallerCoordenadasViewModel tallerCoordenadasViewModel) {
        super(1);
        this.viewModel = tallerCoordenadasViewModel;
    }

    public final Unit invoke(TallerCoordenada tallerCoordenada) {
        // A null coordinate throws here on getAlias, so the dialog call never runs.
        Log.d("GestionarCoordenadasScreen", "Editar coordenada: " + tallerCoordenada.getAlias());
        this.viewModel.mostrarDialogoEditar(tallerCoordenada);
        return Unit.INSTANCE;
    }
}
