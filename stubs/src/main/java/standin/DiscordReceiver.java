// Stand-in for a Discord webhook: a loopback HTTP receiver that prints each body posted to it and answers 204.
// Not Discord.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class DiscordReceiver {
    private DiscordReceiver() {
    }

    /** Usage: DiscordReceiver &lt;port&gt; */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), System.out::println);
        System.out.println("Discord receiver on http://127.0.0.1:" + server.getAddress().getPort() + "/webhook");
    }

    /** Listens on the loopback port (0 picks a free one) and hands each body to bodies. */
    public static HttpServer start(int port, Consumer<String> bodies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            bodies.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
