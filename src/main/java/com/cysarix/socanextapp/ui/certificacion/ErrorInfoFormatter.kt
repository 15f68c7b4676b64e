/*
 * Formats a character as its quoted form plus its numeric code, for example 'A' (65).
 */
package com.cysarix.socanextapp.ui.certificacion

class ErrorInfoFormatter : (Char) -> CharSequence{
    override fun invoke(char: Char): CharSequence {
        return "'$char' (${char.code})"
    }
}
