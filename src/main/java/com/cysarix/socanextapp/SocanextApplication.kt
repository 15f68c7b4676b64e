/*
 * Application subclass with no overrides, so it adds no startup behaviour.
 */
package com.cysarix.socanextapp

import android.app.Application

class SocanextApplication : Application()
