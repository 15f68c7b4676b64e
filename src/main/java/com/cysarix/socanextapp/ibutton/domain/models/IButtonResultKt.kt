/*
 * Type checks and safe accessors let callers inspect an IButtonResult without writing their own
 * when block.
 */
@file:JvmName("IButtonResultKt")

package com.cysarix.socanextapp.ibutton.domain.models

/**
 * Extensiones útiles para IButtonResult
 */
fun IButtonResult.isSuccess(): Boolean = this is IButtonResult.Success
fun IButtonResult.isLoading(): Boolean = this is IButtonResult.Loading
fun IButtonResult.isError(): Boolean = this is IButtonResult.Error
fun IButtonResult.isEmpty(): Boolean = this is IButtonResult.Empty

/**
 * Loading, Error and Empty all yield an empty list, so here a failed read looks the same as a
 * Success with no devices.
 */
fun IButtonResult.getDevicesOrEmpty(): List<IButtonDevice> = when (this) {
    is IButtonResult.Success -> devices
    else -> emptyList()
}

/**
 * Only Error gives a message; Loading and Empty messages come back as null.
 */
fun IButtonResult.getErrorMessageOrNull(): String? = when (this) {
    is IButtonResult.Error -> message
    else -> null
}
