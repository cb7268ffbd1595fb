/*
 * Stand-in for the licence server, not the real one: it answers every check with a refusal in the
 * shape LicenceRules.verify reads ({"payload": base64 JSON, "sig": base64}), carrying no valid
 * signature, so no key is ever accepted and the licence gate stays shut.
 * Run: java -cp target/test-classes stubs.LicenceServer 8444
 */
package stubs;

import com.sun.net.httpserver.HttpsServer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class LicenceServer {
    public static HttpsServer start(int port) throws Exception {
        HttpsServer s = Tls.server(port);
        s.createContext("/", x -> {
            x.getRequestBody().readAllBytes();
            String payload = "{\"ok\":false,\"status\":\"invalid\",\"message\":\"This key is not valid\"}";
            String body = "{\"payload\":\"" + Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8))
                + "\",\"sig\":\"" + Base64.getEncoder().encodeToString(new byte[] {0}) + "\"}";
            Tls.reply(x, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        });
        s.start();
        return s;
    }

    public static void main(String[] a) throws Exception {
        start(Integer.parseInt(a[0]));
        System.out.println("Licence stand-in (always refuses) on https://localhost:" + a[0]);
    }
}
