/*
 * Row callback that hands a coordinate to the view model as the one chosen for management and
 * returns Unit. CoordenadaAprobadaItemContent builds one for each composed row, and it keeps only
 * the view model.
 */
package com.cysarix.socanextapp.ui.certificacion;

import com.cysarix.socanextapp.data.models.TallerCoordenada;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SeleccionarCoordenadaEnAprobadas extends Lambda<Unit> implements Function1<TallerCoordenada, Unit> {
    final TallerCoordenadasViewModel viewModel;

    SeleccionarCoordenadaEnAprobadas(TallerCoordenadasViewModel tallerCoordenadasViewModel) {
        super(1);
        this.viewModel = tallerCoordenadasViewModel;
    }

    public final Unit invoke(TallerCoordenada tallerCoordenada) {
        this.viewModel.seleccionarCoordenadaParaGestion(tallerCoordenada);
        return Unit.INSTANCE;
    }
}
