package testsupport

import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.nio.file.Files

/**
 * The backend stand-in (stubs/backend) for the tests, started once per JVM on a free port with a
 * copy of its data, unless a run passes -Dbackend.port of one already running. Points the app's
 * base URLs (D101NetworkBuilder's system properties) at it, unless the run names them.
 */
object Backend {
    val port: Int
    val data: File

    init {
        val given = System.getProperty("backend.port")
        if (given != null) {
            port = given.toInt()
            data = File(System.getProperty("backend.data") ?: "stubs/backend/data")
        } else {
            data = Files.createTempDirectory("backend").toFile()
            File("stubs/backend/data").copyRecursively(data)
            port = ServerSocket(0).use { it.localPort }
            val java = File(System.getProperty("java.home"), "bin/java").path
            val process = ProcessBuilder(java, "stubs/backend/BackendStub.java", "$port", "--data", data.path,
                "--uploads", File(data, "uploads.jsonl").path).redirectErrorStream(true)
                .redirectOutput(File(data, "backend.log")).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            waitForPort(port)
            // Test classes of another Robolectric sandbox (its own copy of this object) use this one.
            System.setProperty("backend.port", "$port")
            System.setProperty("backend.data", data.path)
        }
        // A URL given on the command line (-Dd101....) stays.
        fun point(key: String, url: String) = System.getProperty(key) ?: System.setProperty(key, url)
        point("d101.baseUrl", "http://127.0.0.1:$port/")
        for ((name, mirror) in listOf("One" to 1, "Two" to 2, "Three" to 3)) {
            point("d101.proxy${name}Url", "http://127.0.0.1:$port/m$mirror/")
        }
    }

    private fun waitForPort(port: Int) {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            try {
                Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 500) }
                return
            } catch (e: Exception) {
                if (System.currentTimeMillis() > end) throw IllegalStateException("backend stand-in did not start", e)
                Thread.sleep(200)
            }
        }
    }

    /** What the stand-in has received at its upload endpoints, as its JSON array text. */
    fun uploads(): String = URL("http://127.0.0.1:$port/uploads").readText()

    /** Makes mirror [n] answer 503 (or serve again). */
    fun refuseMirror(n: Int, refuse: Boolean) {
        val flag = File(data, "refuse-mirror-$n")
        if (refuse) flag.createNewFile() else flag.delete()
    }
}
