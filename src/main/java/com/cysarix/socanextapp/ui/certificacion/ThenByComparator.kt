/*
 * Wraps another comparator and breaks its ties by ascending id; for example, two coordinates it
 * ranks equal with ids 7 and 3 order 3 first.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada
import kotlin.comparisons.compareValues

class ThenByComparator(private val primary: Comparator<TallerCoordenada>) : Comparator<TallerCoordenada>{
    override fun compare(a: TallerCoordenada, b: TallerCoordenada): Int {
        val primaryComparison = primary.compare(a, b)
        return if (primaryComparison != 0) primaryComparison else compareValues(a.id, b.id)
    }
}
