// Stands in for the single sign-on server (https://sso.searchservice.example/imsso/, a sign-in service): registration,
// login, user details, session check and log out, Facebook users, recommendations of listings (added to the listings
// of the search stand-in) and Facebook wall posts. Listens over https on 127.0.0.1:443 with the key pair that the build
// makes in target/stub.p12, where it also answers the geocoding calls (maps.googleapis.com) through StubServers; keeps
// its users (seeded from "users" in stubs/data.json) and sessions in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class SsoServer {

    /** The app's R.string.sso_api_key. */
    private static final String API_KEY = "stub-sso-key";
    private static final String KEY_STORE = "target/stub.p12";
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();

    private static JSONObject sData;
    /** Open sessions: session id to user record. */
    private static final Map<String, JSONObject> sSessions = new HashMap<String, JSONObject>();

    private record Answer(int status, JSONObject body) {}

    static void start(JSONObject data, Executor executor) throws IOException {
        sData = data;
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/imsso/", SsoServer::handle);
            server.createContext("/maps/", StubServers::handle);
            server.setExecutor(executor);
            server.start();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/imsso/".length()).split("/", 3);
        String route = exchange.getRequestMethod() + " " + path[0] + (path.length > 1 ? "/*" : "")
                + (path.length > 2 ? "/" + path[2] : "");
        Map<String, String> query = StubServers.parseQuery(exchange.getRequestURI().getRawQuery());
        Answer answer;
        try {
            answer = API_KEY.equals(query.get("apikey"))
                    ? answer(route, path.length > 1 ? path[1] : null, query, form(exchange.getRequestBody()))
                    : fail(401, "invalid apikey");
        } catch (Exception e) {
            answer = fail(400, String.valueOf(e.getMessage()));
        }
        byte[] body = answer.body() == null ? null : answer.body().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status(), body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static synchronized Answer answer(String route, String id, Map<String, String> query,
            Map<String, String> form) throws JSONException {
        JSONObject user = id == null ? null : user(id);
        switch (route) {
            case "POST users": // registration
                if (blank(form.get("first_name")) || blank(form.get("last_name")) || blank(form.get("email"))
                        || form.getOrDefault("password", "").length() < 6) return fail(400, "invalid fields");
                if (user(form.get("email")) != null) return fail(409, "e-mail already registered");
                user = new JSONObject(form).put("user_id", "u" + (users().length() + 1));
                users().put(user);
                return new Answer(201, new JSONObject().put("user_id", user.getString("user_id")));
            case "POST sessions": // login
                user = user(form.get("email"));
                if (user == null) return fail(404, "no such account");
                if (!user.has("password")) return fail(405, "account of Facebook");
                if (!user.getString("password").equals(form.get("password"))) return fail(400, "wrong password");
                return new Answer(202, details(user, openSession(user)));
            case "GET users/*/details":
                if (user == null) return fail(404, "no such user");
                String sessionId = null;
                for (Map.Entry<String, JSONObject> session : sSessions.entrySet()) {
                    if (session.getValue() == user) sessionId = session.getKey();
                }
                return new Answer(200, details(user, sessionId));
            case "GET sessions/*": // validate
                return sSessions.containsKey(id) ? new Answer(200, null) : fail(404, "no such session");
            case "DELETE sessions/*": // terminate
                return sSessions.remove(id) != null ? new Answer(200, null) : fail(404, "no such session");
            case "POST facebook_users": // import: link or create the user of the Facebook account, and log it in
                if (blank(form.get("access_token")) || blank(form.get("id"))) return fail(400, "invalid fields");
                for (int i = 0; i < users().length(); i++) {
                    if (form.get("id").equals(users().getJSONObject(i).optString("facebook_id"))) user = users().getJSONObject(i);
                }
                if (user == null) user = user(form.get("email"));
                if (user == null) {
                    user = new JSONObject().put("user_id", "u" + (users().length() + 1)).put("email", form.get("email"))
                            .put("first_name", form.get("first_name")).put("last_name", form.get("last_name"))
                            .put("display_name", form.get("name"));
                    users().put(user);
                }
                user.put("facebook_id", form.get("id"));
                openSession(user);
                return new Answer(201, new JSONObject().put("user_id", user.getString("user_id")));
            case "POST listings/*/recommendations":
                user = sSessions.get(query.get("session_id"));
                if (user == null) return fail(401, "not logged in");
                if (!user.getString("user_id").equals(form.get("user_id"))) return fail(403, "not the session's user");
                if (blank(form.get("text"))) return fail(400, "empty recommendation");
                for (JSONObject listing : StubServers.records("businesses")) {
                    if (!listing.getString("listingId").equals(id)) continue;
                    if (!listing.has("recommendations")) listing.put("recommendations", new JSONArray());
                    listing.getJSONArray("recommendations").put(new JSONObject()
                            .put("recommendationDate", form.get("timestamp")).put("recommendationText", form.get("text"))
                            .put("userCity", user.optString("city")).put("userId", user.getString("user_id"))
                            .put("userName", user.optString("display_name"))
                            .put("userImage", "http://api.searchservice.example/images/" + user.getString("user_id") + ".png"));
                    return new Answer(201, null);
                }
                return fail(404, "no such listing");
            case "POST users/*/wall_posts":
                if (user == null) return fail(404, "no such user");
                if (!user.has("facebook_id")) return fail(400, "user not linked with Facebook");
                if (!user.has("wall_posts")) user.put("wall_posts", new JSONArray());
                user.getJSONArray("wall_posts").put(new JSONObject(form));
                return new Answer(201, null);
            default:
                return fail(404, "no such call: " + route);
        }
    }

    private static String openSession(JSONObject user) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sSessions.put(sessionId, user);
        return sessionId;
    }

    private static JSONObject details(JSONObject user, String sessionId) throws JSONException {
        JSONObject details = new JSONObject(user.toString()).put("session_id", sessionId);
        details.remove("password");
        details.remove("wall_posts");
        return details;
    }

    /** The user of the id or e-mail, or null. */
    private static JSONObject user(String idOrEmail) throws JSONException {
        for (int i = 0; i < users().length(); i++) {
            JSONObject user = users().getJSONObject(i);
            if (user.getString("user_id").equals(idOrEmail) || user.optString("email").equalsIgnoreCase(idOrEmail)) return user;
        }
        return null;
    }

    private static JSONArray users() throws JSONException {
        return sData.getJSONArray("users");
    }

    /** The fields of the request's XML form (a root element holding one element per field). */
    private static Map<String, String> form(InputStream body) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        byte[] bytes = body.readAllBytes();
        if (bytes.length == 0) return fields;
        Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(bytes)).getDocumentElement();
        for (Node field = root.getFirstChild(); field != null; field = field.getNextSibling()) {
            fields.put(field.getNodeName(), field.getTextContent());
        }
        return fields;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Answer fail(int status, String why) {
        return new Answer(status, new JSONObject(Map.of("error", why)));
    }
}
