package com.cysarix.socanextapp.ui.certificacion;

import com.cysarix.socanextapp.data.models.TallerCoordenada;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * CoordenadaRechazadaItemContent creates this for its rows. It sends the coordinate straight to the view model's
 * rejection.
 */
final class RechazarCoordenadaEnRechazadas extends Lambda<Unit> implements Function1<TallerCoordenada, Unit> {
    final TallerCoordenadasViewModel viewModel;

    RechazarCoordenadaEnRechazadas(TallerCoordenadasViewModel tallerCoordenadasViewModel) {
        super(1);
        this.viewModel = tallerCoordenadasViewModel;
    }

    public final Unit invoke(TallerCoordenada tallerCoordenada) {
        this.viewModel.rechazarCoordenada(tallerCoordenada);
        return Unit.INSTANCE;
    }
}
