/*
 * Row callback that hands a coordinate straight to the view model's approval and returns Unit.
 * CoordenadaAprobadaItemContent creates a fresh one for each approved row it composes, and it
 * holds only the view model.
 */
package com.cysarix.socanextapp.ui.certificacion;

import com.cysarix.socanextapp.data.models.TallerCoordenada;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AprobarCoordenadaEnAprobadas extends Lambda<Unit> implements Function1<TallerCoordenada, Unit> {
    final TallerCoordenadasViewModel viewModel;

    AprobarCoordenadaEnAprobadas(TallerCoordenadasViewModel tallerCoordenadasViewModel) {
        super(1);
        this.viewModel = tallerCoordenadasViewModel;
    }

    public final Unit invoke(TallerCoordenada tallerCoordenada) {
        this.viewModel.aprobarCoordenada(tallerCoordenada);
        return Unit.INSTANCE;
    }
}
