/*
 * Stand-in for the CRM website, not the real one: answers GET /wp-json/om-crm/v1/sms-leads?days=N
 * over HTTPS. A wrong X-OM-SMS-Token header gets 401; otherwise the leads of the data file created
 * within the last N days come back as {"leads":[{"id","name","phone","source","created"}]}.
 * The data file has a line a lead: id,name,phone,source,days_ago (stubs/leads.csv).
 * Run: java -cp target/test-classes stubs.CrmServer 8443 TOKEN stubs/leads.csv
 */
package stubs;

import com.sun.net.httpserver.HttpsServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CrmServer {
    public static HttpsServer start(int port, String token, List<String> leads) throws Exception {
        HttpsServer s = Tls.server(port);
        s.createContext("/wp-json/om-crm/v1/sms-leads", x -> {
            if (!token.equals(x.getRequestHeaders().getFirst("X-OM-SMS-Token"))) {
                Tls.reply(x, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Matcher m = Pattern.compile("days=(\\d+)").matcher(String.valueOf(x.getRequestURI().getQuery()));
            int days = m.find() ? Integer.parseInt(m.group(1)) : 7;
            StringBuilder out = new StringBuilder("{\"leads\":[");
            for (String line : leads) {
                String[] f = line.split(",", -1);
                if (f.length < 5 || Integer.parseInt(f[4].trim()) > days) continue;
                if (out.charAt(out.length() - 1) == '}') out.append(',');
                out.append(String.format("{\"id\":%s,\"name\":%s,\"phone\":%s,\"source\":%s,\"created\":%s}",
                    quote(f[0]), quote(f[1]), quote(f[2]), quote(f[3]),
                    quote(LocalDate.now().minusDays(Integer.parseInt(f[4].trim())) + " 10:00:00")));
            }
            Tls.reply(x, 200, "application/json", out.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        });
        s.start();
        return s;
    }

    static String quote(String v) {
        return "\"" + v.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] a) throws Exception {
        start(Integer.parseInt(a[0]), a[1], Files.readAllLines(Paths.get(a[2])));
        System.out.println("CRM stand-in on https://localhost:" + a[0]);
    }
}
