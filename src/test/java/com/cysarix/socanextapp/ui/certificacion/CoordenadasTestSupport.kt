package com.cysarix.socanextapp.ui.certificacion

import android.content.Context
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.data.LoginRequest
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.EliminarCoordenadaRequest
import com.cysarix.socanextapp.data.models.RegistrarCoordenadasRequest
import com.cysarix.socanextapp.data.models.TallerCoordenadasRequest
import com.cysarix.socanextapp.data.network.ApiClient
import kotlinx.coroutines.runBlocking

/** Logs in against the backend stand-in and saves the session as the login screen does. */
fun iniciarSesion(usuario: String, clave: String) = runBlocking {
    val context = ApplicationProvider.getApplicationContext<Context>()
    UserPreferences(context).saveLoginData(ApiClient.apiService.login(LoginRequest("3", usuario, clave)).body()!!)
}

/** Coordinates a test made; [borrarCreadas] deletes them (the stand-in keeps state for the run). */
val creadas = mutableListOf<Int>()

/** A fresh pending coordinate in the given workshop, registered by the seeded inspector. */
fun coordenadaPendiente(tallerId: Int, alias: String): Int = runBlocking {
    ApiClient.apiService.registrarCoordenadas(
        RegistrarCoordenadasRequest(tallerId, alias, 4.7021, -74.0415, null, 3, 22)
    ).body()!!.coordenadaId!!.also { creadas += it }
}

/** Coordinate of [tallerId] with [alias], as the stand-in holds it now. */
fun coordenadaDelTaller(tallerId: Int, alias: String) = runBlocking {
    ApiClient.apiService.getTallerCoordenadas(TallerCoordenadasRequest(tallerId)).body()!!
        .result.first().coordenadas.orEmpty().firstOrNull { it.alias == alias }
}

fun borrarCreadas() = runBlocking {
    creadas.forEach { ApiClient.apiService.eliminarCoordenada(EliminarCoordenadaRequest(it, 21)) }
    creadas.clear()
}

/** Scrolls the coordinates list until the row showing [alias] is composed. */
fun ComposeContentTestRule.irAFila(alias: String) {
    esperar(hasScrollAction())
    onNode(hasScrollAction()).performScrollToNode(hasText(alias))
}

fun ComposeTestRule.pulsar(matcher: SemanticsMatcher) {
    esperar(matcher)
    onNode(matcher).performSemanticsAction(SemanticsActions.OnClick)
}

/** Node whose text is [texto] inside the row that shows [alias]. */
fun enFila(alias: String, texto: String): SemanticsMatcher =
    hasText(texto) and (hasText(alias) or hasAnyAncestor(hasText(alias)))

/** Waits for [matcher], letting the view models' delayed reloads run (the main looper is paused). */
fun ComposeTestRule.esperar(matcher: SemanticsMatcher, presente: Boolean = true) = try {
    waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == presente
    }
} catch (e: Throwable) {
    throw AssertionError(onRoot().printToString(), e)
}

fun ComposeTestRule.esperarTexto(texto: String) = esperar(hasText(texto))
