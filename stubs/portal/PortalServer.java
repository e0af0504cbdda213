package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the WelvaNia portal (the real one can't be had here): an HTTP server on the
 * loopback address that checks the edress e and password p of a request against the accounts of
 * a text file, one "edress|password|ln|ms|rs" line each.
 */
public final class PortalServer
{
    public final Map<String, String[]> accounts = new HashMap<>();
    public final HttpServer server;

    public PortalServer(Path accountsFile) throws IOException
    {
        for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                String[] fields = line.trim().split("\\|");
                accounts.put(fields[0], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * The base address to give the app as welvania.portal.
     */
    public String address()
    {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String[] account = accounts.get(query.get("e"));
        String reply;
        if (account == null) {
            reply = "No account is registered under this edress.";
        } else if (!account[1].equals(query.get("p"))) {
            reply = "bad|wrong password";
        } else {
            reply = "good|" + UUID.randomUUID() + "|" + account[0] + "|" + account[2] + "|" + account[3] + "|" + account[4];
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
