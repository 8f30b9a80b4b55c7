// Stand-in for the permit portal, the server at ScanActivity.baseUrl, which can't be had here.
// From its data folder it answers getApplnPhotos?appID=<id> with
// {"applicants":[{"applicantName":…,"applicantPhotoFilename":…}]}, read from <id>.tsv (a line an
// applicant: name, tab, photo file), and displayQrImage?fileName=<file> with that file from photos/.
// An unknown application or file gets 404. It listens on 127.0.0.1 only.
// Start it from the project's folder: java stubs/portal/PermitPortal.java [port] [data folder]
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
import java.nio.file.Paths;

public class PermitPortal {
    private final HttpServer server;
    private final Path data;

    public PermitPortal(Path data, int port) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getApplnPhotos", exchange -> applicants(exchange));
        server.createContext("/displayQrImage", exchange -> photo(exchange));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PermitPortal portal = new PermitPortal(Paths.get(args.length > 1 ? args[1] : "stubs/portal/data"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Permit portal at " + portal.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void applicants(HttpExchange exchange) throws IOException {
        Path file = fileIn(data, parameter(exchange, "appID") + ".tsv");
        if (file == null) {
            send(exchange, 404, "text/plain", "unknown application".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder json = new StringBuilder("{\"applicants\":[");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] columns = line.split("\t");
            if (columns.length == 2) {
                json.append(json.charAt(json.length() - 1) == '}' ? "," : "")
                        .append("{\"applicantName\":").append(quote(columns[0]))
                        .append(",\"applicantPhotoFilename\":").append(quote(columns[1])).append('}');
            }
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void photo(HttpExchange exchange) throws IOException {
        Path file = fileIn(data.resolve("photos"), parameter(exchange, "fileName"));
        if (file == null) {
            send(exchange, 404, "text/plain", "unknown file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        }
    }

    // The file of that name right in folder, or null
    private static Path fileIn(Path folder, String name) {
        Path file = folder.resolve(name).normalize();
        return file.getParent().equals(folder) && Files.isRegularFile(file) ? file : null;
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
