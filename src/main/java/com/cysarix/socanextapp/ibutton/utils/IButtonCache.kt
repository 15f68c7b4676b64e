/*
 * Keeps recently seen iButton devices in a memory map keyed by ROM id, with a 30-second lifetime
 * and a 50-entry cap. A single Mutex guards every public call. Reads drop stale entries as they
 * find them. Writes make room by purging stale entries first and then, if still full, evicting the
 * entry with the oldest timestamp.
 */
package com.cysarix.socanextapp.ibutton.utils

import com.cysarix.socanextapp.ibutton.domain.models.IButtonDevice
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Sistema de caché para dispositivos iButton con expiración automática
 */
class IButtonCache {

    /**
     * Every read and write of deviceCache runs inside this lock. Mutex is not reentrant, so
     * private helpers called under it must not lock again.
     */
    private val mutex = Mutex()
    private val deviceCache = mutableMapOf<String, CachedDevice>()
    /**
     * putDevice checks size >= 50 before inserting, so the map never grows past 50 entries.
     */
    private val maxCacheSize = 50
    private val cacheExpirationMs = 30000L // 30 segundos

    data class CachedDevice(
        val device: IButtonDevice,
        val timestamp: Long = System.currentTimeMillis()
    ) {
        /**
         * An entry expires when its age is strictly over 30000 ms. For example, stored at t=1000,
         * it is still valid at t=31000 and expired at t=31001. The timestamp is set when the entry
         * is built, so putting the same device again restarts its lifetime.
         */
        fun isExpired(): Boolean {
            return System.currentTimeMillis() - timestamp > 30000L // 30 segundos
        }
    }

    /**
     * Obtiene un dispositivo del caché si no ha expirado
     */
    suspend fun getDevice(romId: String): IButtonDevice? {
        return mutex.withLock {
            val cachedDevice = deviceCache[romId]

            if (cachedDevice == null) {
                IButtonLogger.debugRepository("Dispositivo no encontrado en caché: $romId")
                return@withLock null
            }

            if (cachedDevice.isExpired()) {
                IButtonLogger.debugRepository("Dispositivo expirado en caché: $romId")
                // Expired entries are removed lazily on read, not by a timer.
                deviceCache.remove(romId)
                return@withLock null
            }

            IButtonLogger.debugRepository("Dispositivo encontrado en caché: $romId")
            cachedDevice.device
        }
    }

    /**
     * Almacena un dispositivo en el caché
     */
    suspend fun putDevice(device: IButtonDevice) {
        mutex.withLock {
            // Limpiar caché si está muy grande
            if (deviceCache.size >= maxCacheSize) {
                removeExpiredDevices()

                // Si aún está muy grande, eliminar el más antiguo
                if (deviceCache.size >= maxCacheSize) {
                    // The oldest entry is the one with the smallest insertion timestamp. With 50
                    // live entries, one is evicted and the new one is added, leaving 50.
                    val oldestKey = deviceCache.entries.minByOrNull { it.value.timestamp }?.key
                    oldestKey?.let {
                        deviceCache.remove(it)
                        IButtonLogger.debugRepository("Removido dispositivo más antiguo del caché: $it")
                    }
                }
            }

            // The key is formattedRomId, so lookups only match when callers pass the ROM id in
            // that same format.
            deviceCache[device.formattedRomId] = CachedDevice(device)
            IButtonLogger.debugRepository("Dispositivo almacenado en caché: ${device.formattedRomId}")
        }
    }

    /**
     * Verifica si un dispositivo está en el caché y no ha expirado
     */
    suspend fun hasDevice(romId: String): Boolean {
        return mutex.withLock {
            val cachedDevice = deviceCache[romId]
            // Unlike getDevice, this check leaves expired entries in the map.
            cachedDevice != null && !cachedDevice.isExpired()
        }
    }

    /**
     * Limpia dispositivos expirados del caché
     */
    suspend fun cleanExpiredDevices() {
        mutex.withLock {
            removeExpiredDevices()
        }
    }

    // Debe llamarse con el mutex ya tomado (Mutex no es reentrante)
    private fun removeExpiredDevices() {
        // filterValues builds a separate map, so removing keys from deviceCache inside the loop
        // does not change the collection being iterated.
        val expiredKeys = deviceCache.filterValues { it.isExpired() }.keys
        expiredKeys.forEach { key ->
            deviceCache.remove(key)
            IButtonLogger.debugRepository("Dispositivo expirado removido del caché: $key")
        }

        if (expiredKeys.isNotEmpty()) {
            IButtonLogger.info("IButtonCache", "Limpiados ${expiredKeys.size} dispositivos expirados del caché")
        }
    }

    /**
     * Limpia todo el caché
     */
    suspend fun clearCache() {
        mutex.withLock {
            val size = deviceCache.size
            deviceCache.clear()
            IButtonLogger.info("IButtonCache", "Caché limpiado completamente. Dispositivos removidos: $size")
        }
    }

    /**
     * Obtiene estadísticas del caché
     */
    suspend fun getCacheStats(): CacheStats {
        return mutex.withLock {
            val totalDevices = deviceCache.size
            // Stats only count expired entries and do not remove them, so validDevices is total
            // minus expired at this moment.
            val expiredDevices = deviceCache.values.count { it.isExpired() }
            val validDevices = totalDevices - expiredDevices

            CacheStats(
                totalDevices = totalDevices,
                validDevices = validDevices,
                expiredDevices = expiredDevices,
                maxSize = maxCacheSize,
                expirationTimeMs = cacheExpirationMs
            )
        }
    }

    data class CacheStats(
        val totalDevices: Int,
        val validDevices: Int,
        val expiredDevices: Int,
        val maxSize: Int,
        val expirationTimeMs: Long
    )
}
