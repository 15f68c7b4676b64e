package com.cysarix.socanextapp

import java.io.File
import java.net.Socket

/**
 * Starts the backend stand-in (stubs/backend.js) once per test JVM, unless one already listens on
 * 127.0.0.1:443. It reads the JVM's pipe as its stdin, so it ends with the JVM.
 */
object TestBackend {
    /** While this file exists the stand-in serves it as the app's published version. */
    val updateFile = File("target/update.json")
    private var process: Process? = null

    @Synchronized
    fun start() {
        if (process != null || runCatching { Socket("127.0.0.1", 443).close() }.isSuccess) return
        val p = ProcessBuilder("node", "stubs/backend.js", System.getProperty("tls.keystore"))
            .redirectErrorStream(true)
            .apply { environment()["STUB_UPDATE_FILE"] = updateFile.absolutePath }
            .start()
        val out = p.inputStream.bufferedReader()
        check(out.readLine() == "READY") { "backend stand-in did not start" }
        Thread { out.forEachLine { } }.apply { isDaemon = true }.start()
        process = p
    }
}
