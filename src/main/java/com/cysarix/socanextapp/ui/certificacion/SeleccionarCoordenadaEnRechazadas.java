package com.cysarix.socanextapp.ui.certificacion;

import com.cysarix.socanextapp.data.models.TallerCoordenada;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * CoordenadaRechazadaItemContent creates this for its rows. It hands the coordinate to the view model as the one to
 * manage.
 */
final class SeleccionarCoordenadaEnRechazadas extends Lambda<Unit> implements Function1<TallerCoordenada, Unit> {
    final TallerCoordenadasViewModel viewModel;

    SeleccionarCoordenadaEnRechazadas(TallerCoordenadasViewModel tallerCoordenadasViewModel) {
        super(1);
        this.viewModel = tallerCoordenadasViewModel;
    }

    public final Unit invoke(TallerCoordenada tallerCoordenada) {
        this.viewModel.seleccionarCoordenadaParaGestion(tallerCoordenada);
        return Unit.INSTANCE;
    }
}
