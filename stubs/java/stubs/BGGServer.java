package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stands in for the board-game site (BGG) as the app calls it (LoginToBGG2, UploadToBGG2 through
 * PHPGeneralWebPOST):
 * - POST /login/api/v1 with {"credentials":{"username","password"}}: a plain stand-in for the
 *   sign-in. Credentials found in the user list get 204 and a new "Set-Cookie: SessionID=...";
 *   others get 401, a malformed body 400.
 * - POST /geekplay.php with the play as JSON and the cookie "...; SessionID=...;": a small working
 *   play log. A save from a signed-in user is recorded and answered {"playid":N,"numplays":M},
 *   N being the play's number in the log and M the count of logged plays of that item by that
 *   user; anything else is answered {"error":"..."}.
 * Run: java -cp target/test-classes stubs.BGGServer PORT [USERS_FILE]
 * (USERS_FILE: one "username:password" a line, default stubs/bgg/users.txt). Point the app at it
 * with Prefs.SetBGGSiteURL(context, "http://127.0.0.1:PORT").
 */
public class BGGServer {

    private final HttpServer server;
    private final Map<String, String> users;
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // SessionID -> username
    private final List<Map<String, Object>> plays = new ArrayList<>();      // each with "username" and "playid" added

    public BGGServer(int port, Map<String, String> users) throws IOException {
        this.users = users;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login/api/v1", this::login);
        server.createContext("/geekplay.php", this::logPlay);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The logged plays, oldest first. */
    public synchronized List<Map<String, Object>> plays() {
        return new ArrayList<>(plays);
    }

    private void login(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, null);
            return;
        }
        String user, pass;
        try {
            Map<?, ?> credentials = (Map<?, ?>) ((Map<?, ?>) Json.parse(body(ex))).get("credentials");
            user = (String) credentials.get("username");
            pass = (String) credentials.get("password");
        } catch (RuntimeException e) {
            send(ex, 400, null);
            return;
        }
        if (user == null || pass == null || !pass.equals(users.get(user))) {
            send(ex, 401, null);
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        ex.getResponseHeaders().add("Set-Cookie", "SessionID=" + session + "; Path=/; HttpOnly");
        send(ex, 204, null);
    }

    private void logPlay(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, null);
            return;
        }
        String user = sessions.get(cookieValue(ex.getRequestHeaders().getFirst("Cookie"), "SessionID"));
        if (user == null) {
            sendError(ex, "You must login to save plays");
            return;
        }
        Map<String, Object> play;
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> parsed = (Map<String, Object>) Json.parse(body(ex));
            play = parsed;
        } catch (RuntimeException e) {
            sendError(ex, "Invalid play data");
            return;
        }
        if (!"save".equals(play.get("action"))) {
            sendError(ex, "Unknown action");
            return;
        }
        Object objectId = play.get("objectid");
        if (!"thing".equals(play.get("objecttype")) || !(objectId instanceof String)
                || !((String) objectId).matches("[0-9]+")) {
            sendError(ex, "Invalid item");
            return;
        }
        int playId, numPlays = 0;
        synchronized (this) {
            play.put("username", user);
            plays.add(play);
            playId = plays.size();
            play.put("playid", playId);
            for (Map<String, Object> p : plays) {
                if (user.equals(p.get("username")) && objectId.equals(p.get("objectid"))) {
                    numPlays++;
                }
            }
        }
        System.out.println("BGGServer: logged play " + playId + " of item " + objectId + " for " + user);
        send(ex, 200, "{\"playid\":" + playId + ",\"numplays\":" + numPlays + "}");
    }

    /** The value of a "name=value" part of a Cookie header, or null. */
    private static String cookieValue(String header, String name) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    /** The app writes the body as UTF-8, as its Content-Type says. */
    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendError(HttpExchange ex, String message) throws IOException {
        send(ex, 200, "{\"error\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** Reads a user list: one "username:password" a line; blank lines and lines starting with # are skipped. */
    public static Map<String, String> readUsers(Path file) throws IOException {
        Map<String, String> users = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] up = line.split(":", 2);
            users.put(up[0], up.length > 1 ? up[1] : "");
        }
        return users;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path usersFile = Path.of(args.length > 1 ? args[1] : "stubs/bgg/users.txt");
        BGGServer s = new BGGServer(port, readUsers(usersFile));
        System.out.println("BGGServer: http://127.0.0.1:" + s.port() + " (users from " + usersFile + ")");
    }

    /** Minimal JSON reader: objects become Maps, arrays Lists, numbers Doubles. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.fail();
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw fail();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (peek('}')) return m;
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (peek(']')) return l;
                do {
                    l.add(value());
                    ws();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw fail();
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw fail();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) throw fail();
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw fail();
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw fail();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private IllegalArgumentException fail() {
            return new IllegalArgumentException("bad JSON at " + i);
        }
    }
}
