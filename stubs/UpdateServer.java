/*
 * Stand-in for the update host, not the real one: serves one file at /app.apk over HTTPS and
 * prints its SHA-256, so a run can store an UpdateInfo that points at it. stubs/hosts points the
 * allowed update host at this machine, so LicenceRules.allowedDownload stays as it is.
 * Run: java -cp target/test-classes stubs.UpdateServer 8445 FILE
 */
package stubs;

import com.sun.net.httpserver.HttpsServer;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class UpdateServer {
    public static HttpsServer start(int port, byte[] file) throws Exception {
        HttpsServer s = Tls.server(port);
        s.createContext("/app.apk", x -> Tls.reply(x, 200, "application/vnd.android.package-archive", file));
        s.start();
        return s;
    }

    public static void main(String[] a) throws Exception {
        byte[] file = Files.readAllBytes(Paths.get(a[1]));
        start(Integer.parseInt(a[0]), file);
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(file)) hex.append(String.format("%02x", b));
        System.out.println("https://apps.licence-host.example:" + a[0] + "/app.apk sha256 " + hex);
    }
}
