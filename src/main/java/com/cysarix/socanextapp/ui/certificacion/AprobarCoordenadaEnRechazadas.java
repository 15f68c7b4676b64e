package com.cysarix.socanextapp.ui.certificacion;

import com.cysarix.socanextapp.data.models.TallerCoordenada;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * CoordenadaRechazadaItemContent creates this for its rows. It sends the coordinate straight to the view model's
 * approval.
 */
final class AprobarCoordenadaEnRechazadas extends Lambda<Unit> implements Function1<TallerCoordenada, Unit> {
    final TallerCoordenadasViewModel viewModel;

    AprobarCoordenadaEnRechazadas(TallerCoordenadasViewModel tallerCoordenadasViewModel) {
        super(1);
        this.viewModel = tallerCoordenadasViewModel;
    }

    public final Unit invoke(TallerCoordenada tallerCoordenada) {
        this.viewModel.aprobarCoordenada(tallerCoordenada);
        return Unit.INSTANCE;
    }
}
