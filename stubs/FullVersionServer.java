/*
 * Stand-in for the full-version server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that prints each request line it gets and refuses every request, so the trial lock
 * stays in force. Raftar.jad points the game at it. Start: java -cp target/classes FullVersionServer
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class FullVersionServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getProtocol());
            byte[] body = "REFUSED".getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
