// Stand-in for the leaderboard server, which can't be reached here. JDK only.
// Run: java stubs/LeaderboardServer.java PORT FILE, where FILE holds one "username elo" a line.
// Serves GET /api/leaderboard on 127.0.0.1: the players, highest elo first, as a JSON array.

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Collectors;

public class LeaderboardServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/leaderboard", exchange -> {
            String body = Files.readAllLines(Path.of(args[1])).stream()
                    .filter(line -> !line.isBlank())
                    .map(line -> line.trim().split("\\s+"))
                    .sorted(Comparator.comparingInt((String[] player) -> Integer.parseInt(player[1])).reversed())
                    .map(player -> "{\"username\": \"" + player[0] + "\", \"elo\": " + player[1] + "}")
                    .collect(Collectors.joining(", ", "[", "]"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("Leaderboard stand-in on http://127.0.0.1:" + args[0] + "/api/leaderboard");
    }
}
