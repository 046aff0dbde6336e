// Stand-in for the platform and resource server (a game's server and a sign-in service, not rebuilt), on 127.0.0.1:
// platform settings, guest sessions, and the version and files of the game in gameDir. It prints each request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    private static final String RES = "/server/egretgame/res/";
    private final HttpServer server;
    private final File gameDir;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger lastUserId = new AtomicInteger(10000);

    public StubServer(int port, File gameDir) throws IOException {
        this.gameDir = gameDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        System.out.println("stub server: " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        int port = server.getAddress().getPort();
        String body = null;
        File file = null;
        if (path.equals("/dw/init")) {
            body = "{\"resIp\":\"127.0.0.1:" + port + "\",\"umKey\":\"um" + query.get("appId") + "\",\"gServerIp\":\"127.0.0.1\",\"gserverPort\":\"" + port
                    + "\",\"setting\":\"{}\",\"gdtId\":\"gdt" + query.get("appId") + "\",\"gdtCpId\":\"cp1\",\"gdtSpId\":\"sp1\",\"showAd\":true}";
        } else if (path.equals("/dw/login")) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            body = "{\"code\":0,\"msg\":\"ok\",\"user_id\":\"" + lastUserId.incrementAndGet() + "\",\"session_id\":\"" + session + "\"}";
        } else if (path.equals("/dw/setUserInfo")) {
            body = "{\"code\":0,\"msg\":\"ok\"}";
        } else if (path.endsWith("/GetVersion.php")) {
            file = new File(gameDir, "version.json");
        } else if (path.endsWith("/GetDownSize.php")) {
            long size = 0;
            for (String name : query.get("file_list").split("__")) size += new File(gameDir, name).length();
            body = String.valueOf(size);
        } else if (path.endsWith("/LoginVerify.php")) {
            body = sessions.contains(query.get("session_id")) ? "{\"code\":0,\"msg\":\"ok\"}" : "{\"code\":1,\"msg\":\"unknown session\"}";
        } else if (path.startsWith(RES)) {
            String rest = path.substring(RES.length()); // <gameId>/<path>
            file = new File(gameDir, rest.substring(rest.indexOf('/') + 1));
        }
        byte[] bytes = body != null ? body.getBytes("UTF-8") : file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null || bytes.length == 0 ? -1 : bytes.length);
        if (bytes != null) exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
