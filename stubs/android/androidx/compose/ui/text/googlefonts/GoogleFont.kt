// Stand-in for androidx.compose.ui.text:ui-text-google-fonts (not served from Maven; its font
// provider is Google Play services). Only the members SeccionChip.kt calls. The named font is
// handed to a local font file in res/font instead of being downloaded: "Roboto Mono" ->
// R.font.roboto_mono (a copy of DejaVu Sans Mono, a monospace font this machine has).
package androidx.compose.ui.text.googlefonts

import androidx.annotation.ArrayRes
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.cysarix.socanextapp.R
import androidx.compose.ui.text.font.Font as ResourceFont

class GoogleFont(val name: String) {
    class Provider(
        val providerAuthority: String,
        val providerPackage: String,
        @ArrayRes val certificates: Int
    )
}

private val fuentesLocales = mapOf("Roboto Mono" to R.font.roboto_mono)

fun Font(
    googleFont: GoogleFont,
    fontProvider: GoogleFont.Provider,
    weight: FontWeight = FontWeight.W400,
    style: FontStyle = FontStyle.Normal
): androidx.compose.ui.text.font.Font {
    val resId = fuentesLocales[googleFont.name]
        ?: throw IllegalArgumentException("Fuente sin copia local: ${googleFont.name}")
    return ResourceFont(resId, weight, style)
}
