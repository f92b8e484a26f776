package in.velletec.app.mclientpro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Starts the company server's replacement (stubs/server/server.py) once for the JVM on 127.0.0.1
 * and points the app at it with the mclientpro.server setting; runs the main looper until a
 * condition holds, as a device would while calls answer.
 */
public final class StubServer {

    private static String base;

    private StubServer() {
    }

    public static synchronized String start() throws Exception {
        if (base == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process process = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(),
                    "--port", String.valueOf(port)).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = out.readLine();
            if (line == null || !line.startsWith("listening")) {
                throw new IllegalStateException("server replacement did not start: " + line);
            }
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // the server's log is not needed
                    }
                } catch (Exception ignored) {
                }
            });
            drain.setDaemon(true);
            drain.start();
            base = "http://127.0.0.1:" + port + "/";
        }
        System.setProperty("mclientpro.server", base + "mcleintpro/Android/User/");
        return base;
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
