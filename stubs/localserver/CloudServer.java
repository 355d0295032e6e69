// The local cloud server: stands in for the maker's cloud servers, which can't be had. A JDK
// HttpServer on 127.0.0.1 (ephemeral port); start() points the request layer at it through the
// system property "cloud.server". It signs accounts in with the service tokens it issues, reads
// secure requests (AES-encrypted, signed parameters, CloudCoder) and encrypts their answers, and
// hands each request to the endpoint registered for its method and path. Endpoints live in
// stubs/localserver/<Part>Endpoints.java (one file a part, implementing CloudServer.Endpoints),
// keep what they are sent in the server's Store, per account, and answer from it.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.accountsdk.utils.CloudCoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.regex.Pattern;

public final class CloudServer {
    public static final String SERVER_PROPERTY = "cloud.server";

    /** One part's endpoints; a public class localserver.<Part>Endpoints with a no-argument constructor. */
    public interface Endpoints {
        void register(CloudServer server);
    }

    public interface Handler {
        Response handle(Call call) throws Exception;
    }

    /** One request as the endpoint sees it: parameters already decrypted, account already checked. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> cookies;
        public final Map<String, String> headers;
        /** The signed-in account, or null for a request without a service token. */
        public final String userId;
        /** The raw body of a request that is not a form. */
        public final byte[] body;

        Call(String method, String path, Map<String, String> params, Map<String, String> cookies,
                Map<String, String> headers, String userId, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.cookies = cookies;
            this.headers = headers;
            this.userId = userId;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The i-th segment of the path ("/a/b" has segments 0 "a" and 1 "b"). */
        public String segment(int i) {
            return path.substring(1).split("/")[i];
        }
    }

    public static final class Response {
        public final int status;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Response ok(String body) {
            return new Response(200, body);
        }

        /** Raw bytes sent in place of the body (a file's content), never encrypted. */
        public byte[] data;

        public static Response bytes(int status, byte[] data) {
            Response response = new Response(status, null);
            response.data = data;
            return response;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** What the server was sent, by account and key; "" stands for no account. */
    public static final class Store {
        private final Map<String, Map<String, String>> data = new ConcurrentHashMap<>();

        private Map<String, String> of(String userId) {
            return data.computeIfAbsent(userId == null ? "" : userId, k -> Collections.synchronizedMap(new TreeMap<>()));
        }

        public void put(String userId, String key, String value) {
            if (value == null) {
                of(userId).remove(key);
            } else {
                of(userId).put(key, value);
            }
        }

        public String get(String userId, String key) {
            return of(userId).get(key);
        }

        /** The account's entries whose key starts with the prefix, in key order. */
        public Map<String, String> list(String userId, String prefix) {
            Map<String, String> out = new TreeMap<>();
            synchronized (of(userId)) {
                for (Map.Entry<String, String> e : of(userId).entrySet()) {
                    if (e.getKey().startsWith(prefix)) {
                        out.put(e.getKey(), e.getValue());
                    }
                }
            }
            return out;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            boolean anyRest = pattern.endsWith("/**");
            String[] parts = (anyRest ? pattern.substring(0, pattern.length() - 3) : pattern).split("\\*", -1);
            StringBuilder re = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                re.append(i > 0 ? "[^/]+" : "").append(Pattern.quote(parts[i]));
            }
            this.pattern = Pattern.compile(re + (anyRest ? "(/.*)?" : ""));
            this.handler = handler;
        }
    }

    private static final class Token {
        final String userId;
        final String security;

        Token(String userId, String security) {
            this.userId = userId;
            this.security = security;
        }
    }

    public final Store store = new Store();
    private final HttpServer http;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();

    private CloudServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server with every part's endpoints and points "cloud.server" at it. */
    public static CloudServer start() throws IOException {
        CloudServer server = new CloudServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        for (Endpoints endpoints : findEndpoints()) {
            endpoints.register(server);
        }
        server.http.createContext("/", server::serve);
        server.http.start();
        System.setProperty(SERVER_PROPERTY, server.url());
        return server;
    }

    public void stop() {
        if (url().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds an endpoint; pattern is a path where "*" stands for one segment and a final "/**" for any rest. */
    public void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /**
     * Signs userId in: returns the auth token "serviceToken,security" that AccountManager holds
     * for the account (AccountManager.setAuthToken), as the account service would after sign-in.
     */
    public String issueAuthToken(String userId) {
        String serviceToken = java.util.UUID.randomUUID().toString().replace("-", "");
        String security = CloudCoder.newSecurity();
        tokens.put(serviceToken, new Token(userId, security));
        return serviceToken + "," + security;
    }

    /** Signs the token out: requests that carry it are answered 401 from now on. */
    public void revokeAuthToken(String authToken) {
        tokens.remove(authToken.split(",")[0]);
    }

    /** The security key of the service token the call carries; null for a call without one. */
    public String securityOf(Call call) {
        String serviceToken = call.cookies.get("serviceToken");
        Token token = serviceToken == null ? null : tokens.get(serviceToken.split(",")[0]);
        return token == null ? null : token.security;
    }

    private void serve(HttpExchange ex) throws IOException {
        Response response;
        String security = null;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), e.getValue().get(0));
            }
            Map<String, String> cookies = parseCookies(headers.get("Cookie"));
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("Content-Type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
                body = new byte[0];
            }
            String userId = null;
            String serviceToken = cookies.get("serviceToken");
            if (serviceToken != null) {
                Token token = tokens.get(serviceToken.split(",")[0]);
                String claimed = cookies.get("userId");
                if (token == null || (claimed != null && !claimed.equals(token.userId))) {
                    send(ex, new Response(401, "unknown service token"), null);
                    return;
                }
                userId = token.userId;
                security = token.security;
            }
            String signature = params.remove("signature");
            if (signature != null) {
                if (security == null) {
                    send(ex, new Response(401, "secure request without service token"), null);
                    return;
                }
                if (!signature.equals(CloudCoder.generateSignature(method, path, params, security))) {
                    send(ex, new Response(403, "bad signature"), null);
                    return;
                }
                for (Map.Entry<String, String> e : params.entrySet()) {
                    e.setValue(CloudCoder.decrypt(security, e.getValue()));
                }
            } else {
                security = null;
            }
            Call call = new Call(method, path, params, cookies, headers, userId, body);
            response = new Response(404, "no endpoint for " + method + " " + path);
            for (Route route : routes) {
                if (route.method.equals(method) && route.pattern.matcher(path).matches()) {
                    response = route.handler.handle(call);
                    break;
                }
            }
        } catch (GeneralSecurityException e) {
            response = new Response(403, "cannot decrypt parameters");
            security = null;
        } catch (Exception e) {
            response = new Response(500, String.valueOf(e));
            security = null;
        }
        send(ex, response, response.status == 200 ? security : null);
    }

    private static void send(HttpExchange ex, Response response, String security) throws IOException {
        String body = response.body == null ? "" : response.body;
        if (security != null) {
            try {
                body = CloudCoder.encrypt(security, body);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        byte[] bytes = response.data != null ? response.data : body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> e : response.headers.entrySet()) {
            ex.getResponseHeaders().add(e.getKey(), e.getValue());
        }
        ex.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseCookies(String header) {
        Map<String, String> cookies = new LinkedHashMap<>();
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Every class localserver.*Endpoints beside this one, in name order. */
    private static List<Endpoints> findEndpoints() throws IOException {
        List<String> names = new ArrayList<>();
        URL self = CloudServer.class.getResource("CloudServer.class");
        if (self != null && "file".equals(self.getProtocol())) {
            String[] files = new File(URLDecoder.decode(self.getPath(), StandardCharsets.UTF_8)).getParentFile().list();
            for (String f : files == null ? new String[0] : files) {
                names.add(f);
            }
        } else if (self != null && "jar".equals(self.getProtocol())) {
            Enumeration<JarEntry> entries = ((JarURLConnection) self.openConnection()).getJarFile().entries();
            while (entries.hasMoreElements()) {
                String n = entries.nextElement().getName();
                if (n.startsWith("localserver/") && n.indexOf('/', 12) < 0) {
                    names.add(n.substring(12));
                }
            }
        }
        Collections.sort(names);
        List<Endpoints> found = new ArrayList<>();
        for (String f : names) {
            if (f.endsWith("Endpoints.class") && !f.contains("$")) {
                try {
                    Class<?> c = Class.forName("localserver." + f.substring(0, f.length() - 6), true, CloudServer.class.getClassLoader());
                    found.add((Endpoints) c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IOException("cannot load " + f, e);
                }
            }
        }
        return found;
    }
}
