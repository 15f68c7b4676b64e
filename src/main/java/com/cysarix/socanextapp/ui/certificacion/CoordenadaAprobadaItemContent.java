/*
 * Draws one row of a lazy list of approved coordinates. For each index, it takes the coordinate at
 * that position in $items and compares it with the selected coordinate in the current UI state. It
 * then passes both to CoordenadasItem, with approve, reject, select and edit callbacks routed to
 * the shared view model and a row click routed to SeleccionarCoordenadaClick. The captured list,
 * States, view model and selection callback are fixed when the lambda is built; only the values
 * read from the States vary between calls.
 */
package com.cysarix.socanextapp.ui.certificacion;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;

import com.cysarix.socanextapp.data.models.TallerCoordenada;
import com.cysarix.socanextapp.ui.certificacion.components.TallerCoordenadasComponentsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class CoordenadaAprobadaItemContent extends Lambda implements Function4 {
    final State $esDirectorCoordinador$delegate;
    final State $uiState$delegate;
    final TallerCoordenadasViewModel $viewModel;
    final Function1 $onCoordenadasSeleccionadas;
    final List $items;

    public CoordenadaAprobadaItemContent(List list, State uiState, TallerCoordenadasViewModel tallerCoordenadasViewModel, Function1 function1, State esDirectorCoordinador) {
        super(4);
        this.$items = list;
        this.$uiState$delegate = uiState;
        this.$viewModel = tallerCoordenadasViewModel;
        this.$onCoordenadasSeleccionadas = function1;
        this.$esDirectorCoordinador$delegate = esDirectorCoordinador;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // The generic entry point casts the scope and composer and unboxes the index and change
        // flags before delegating, so mismatched argument types fail here with ClassCastException.
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma");
        // Mark which of scope and index changed, so recomposition can be skipped when neither did
        int dirty;
        // When the caller already put scope bits into changed, they are kept and
        // composer.changed(scope) is not called. Otherwise 4 marks a changed scope and 2 an
        // unchanged one, and the index check below does the same with 32 and 16.
        if ((changed & 0xe) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 0x70) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The row body is skipped only when the masked flags match and the composer also allows
        // skipping; otherwise the whole row is rebuilt.
        if ((dirty & 0x2db) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)");
            }
            // The index must lie within $items, or get throws IndexOutOfBoundsException.
            TallerCoordenada coordenada = (TallerCoordenada) this.$items.get(index);
            // Reading the State value during composition ties this row to uiState, so a change of
            // selection recomposes it.
            TallerCoordenada coordenadaSeleccionada = ((TallerCoordenadasUiState) this.$uiState$delegate.getValue())
                    .getCoordenadaSeleccionada();
            // A null selection leaves the row unselected; otherwise the row is highlighted when
            // its id equals the selected coordinate's id, so a selection with id 7 highlights a
            // row whose id is 7.
            TallerCoordenadasComponentsKt.CoordenadasItem(coordenada,
                    coordenadaSeleccionada != null && coordenadaSeleccionada.getId() == coordenada.getId(),
                    (Function0) new SeleccionarCoordenadaClick(this.$viewModel,
                            coordenada, this.$onCoordenadasSeleccionadas),
                    (Function1) new AprobarCoordenadaEnAprobadas(this.$viewModel),
                    (Function1) new RechazarCoordenadaEnAprobadas(this.$viewModel),
                    (Function1) new SeleccionarCoordenadaEnAprobadas(this.$viewModel),
                    (Function1) new EditarCoordenadaEnAprobadas(this.$viewModel),
                    (Boolean) this.$esDirectorCoordinador$delegate.getValue(),
                    false, null, composer, 100663296, 512);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
