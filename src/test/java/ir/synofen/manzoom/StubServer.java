/*
 * Launches the Python stub of the app's server as a child process, reads the port it chose, and
 * publishes its base URL. Tests may call start() freely because only the first call in the JVM
 * spawns the process. premium() posts to a test-only path that marks a phone number as subscribed.
 */
package ir.synofen.manzoom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Test helper: runs the stand-in for the app's server (stubs/server/server.py, with python3 from
 * the PATH and the project root as working directory) once per JVM, and points the app at it
 * through the system property manzoom.server.
 */
public class StubServer {

    /**
     * Starts the server unless it runs already, sets manzoom.server and returns that base URL.
     * The base is kept in a system property too, because Robolectric may load this class more
     * than once.
     */
    public static synchronized String start() {
        // The base is kept under manzoom.stub, apart from manzoom.server, because tests may point
        // manzoom.server at a dead address. Every start() call sets manzoom.server back from here.
        String base = System.getProperty("manzoom.stub");
        if (base == null) {
            try {
                // "--port 0" leaves the port choice to the script, which must print "PORT n" as
                // its first line on stdout. Its stderr goes to the test console.
                final Process process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0")
                        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                // Blocks until the script prints its first line, so start() returns only once the
                // port is known.
                String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
                if (line == null || !line.startsWith("PORT "))
                    throw new IllegalStateException("The stand-in server did not start: " + line);
                // The hook stops the child when the JVM exits; nothing stops it between tests.
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        process.destroy();
                    }
                });
                base = "http://localhost:" + line.substring(5).trim() + "/android/";
                System.setProperty("manzoom.stub", base);
            } catch (IOException e) {
                // Rethrown unchecked, so callers such as the @Before method need no extra handling
                // for a failed launch.
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("manzoom.server", base);
        return base;
    }

    /**
     * Marks phone as subscribed through the stand-in's own test path. check_number_confirm and
     * complete_auth then take only code, or any code when it is "".
     */
    public static void premium(String phone, String code) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + "_test/premium/").openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        // A form-encoded body, for example phone=09351234567&code=2468. An empty code is sent as
        // "code=".
        out.write(("phone=" + URLEncoder.encode(phone, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
        out.close();
        // Any status other than 200 throws before the connection is disconnected.
        if (connection.getResponseCode() != 200)
            throw new IOException("The premium switch answered " + connection.getResponseCode());
        connection.disconnect();
    }
}
