/*
 * Draws one row of a lazy list of rejected coordinates. For each index, it takes the coordinate at
 * that position in $items and passes it to CoordenadasItem with the selected flag always false and
 * CoordenadaRechazadaSinClick.INSTANCE as the click action. The approve, reject, select and edit
 * callbacks all route to the shared view model. Unlike the approved rows, it reads no UI state,
 * only the director-coordinator flag.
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

public final class CoordenadaRechazadaItemContent extends Lambda implements Function4 {
    final State $esDirectorCoordinador$delegate;
    final TallerCoordenadasViewModel $viewModel;
    final List $items;

    public CoordenadaRechazadaItemContent(List list, TallerCoordenadasViewModel tallerCoordenadasViewModel, State esDirectorCoordinador) {
        super(4);
        this.$items = list;
        this.$viewModel = tallerCoordenadasViewModel;
        this.$esDirectorCoordinador$delegate = esDirectorCoordinador;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // Casts and unboxes the generic arguments before delegating; arguments of the wrong type
        // fail here with ClassCastException.
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma");
        // Mark which of scope and index changed, so recomposition can be skipped when neither did
        int dirty;
        // Scope bits already present in changed are reused. Otherwise composer.changed(scope)
        // chooses between 4 for changed and 2 for unchanged, and the index check below follows the
        // same pattern with 32 and 16.
        if ((changed & 0xe) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 0x70) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Both the masked flags and composer.getSkipping() must agree before the row body is
        // skipped.
        if ((dirty & 0x2db) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)");
            }
            // The index must lie within $items, or get throws IndexOutOfBoundsException. Reading
            // the State here subscribes the row to changes of the director-coordinator flag, and a
            // value that is not a Boolean fails the cast.
            TallerCoordenadasComponentsKt.CoordenadasItem((TallerCoordenada) this.$items.get(index), false,
                    (Function0) CoordenadaRechazadaSinClick.INSTANCE,
                    (Function1) new AprobarCoordenadaEnRechazadas(this.$viewModel),
                    (Function1) new RechazarCoordenadaEnRechazadas(this.$viewModel),
                    (Function1) new SeleccionarCoordenadaEnRechazadas(this.$viewModel),
                    (Function1) new EditarCoordenadaEnRechazadas(this.$viewModel),
                    (Boolean) this.$esDirectorCoordinador$delegate.getValue(),
                    false, null, composer, 100663728, 512);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
