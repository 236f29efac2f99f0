// Stand-in for the app's backend server: a small in-memory HTTP server for local runs and tests;
// not the real server. It answers only from its seed file and from what clients send it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();
    /** Collections the clients write and read back, stored per patient. */
    private static final List<String> KEPT = List.of("events", "pain_events", "knee_extension_events");

    private final Gson gson = new Gson();
    private final List<Map<String, Object>> patients;
    private final List<Map<String, Object>> injuries;
    private final List<Map<String, Object>> goals;
    private final List<Map<String, Object>> documents;
    /** token -> patient id */
    private final Map<String, String> tokens = new HashMap<>();
    /** collection name -> patient id -> items in insertion order */
    private final Map<String, Map<String, List<Map<String, Object>>>> kept = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private record Reply(int status, String json) {}

    private BackendServer(Map<String, Object> seed) {
        patients = maps(seed.get("patients"));
        injuries = maps(seed.get("injuries"));
        goals = maps(seed.get("goals"));
        documents = maps(seed.get("documents"));
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        for (Map<String, Object> injury : injuries) {
            Object days = injury.remove("days_since_surgery");
            if (!(injury.get("date_of_surgery") instanceof String) && days instanceof Number n) {
                LocalDate day = LocalDate.now().minusDays(n.longValue());
                Date midnight = Date.from(day.atStartOfDay(TimeZone.getDefault().toZoneId()).toInstant());
                injury.put("date_of_surgery", format.format(midnight));
            }
        }
        for (String name : KEPT) {
            kept.put(name, new HashMap<>());
        }
    }

    public static BackendServer start(String seedPath, int port) throws IOException {
        BackendServer backend;
        try {
            Map<String, Object> seed = new Gson().fromJson(Files.readString(Path.of(seedPath), UTF_8), MAP_TYPE);
            backend = new BackendServer(seed == null ? Map.of() : seed);
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new IOException("Bad seed file: " + seedPath, e);
        }
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.executor = Executors.newFixedThreadPool(4);
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String seedPath = args.length > 0 ? args[0] : "stubs/seed.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        BackendServer backend = start(seedPath, port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String body = new String(in.readAllBytes(), UTF_8);
            reply = route(exchange.getRequestMethod(), path,
                    exchange.getRequestHeaders().getFirst("Authorization"), body);
        } catch (JsonParseException | IllegalArgumentException e) {
            reply = error(400, "Bad request");
        } catch (RuntimeException e) {
            reply = error(500, "Internal error");
        }
        byte[] bytes = reply.json().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** All shared state is read and written here, under the lock, and the answer is serialized here too. */
    private synchronized Reply route(String method, String path, String auth, String body) {
        if (path.equals("/login")) {
            return method.equals("POST") ? login(parse(body)) : error(404, "Not found");
        }
        String patientId = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (patientId == null) {
            return error(401, "Unauthorized");
        }
        String name = path.substring(1); // also the key of the list in the answer
        if (method.equals("GET")) {
            List<Map<String, Object>> items = switch (path) {
                case "/users" -> usersOf(patientId);
                case "/injuries" -> owned(injuries, patientId);
                case "/goals" -> goalsOf(patientId);
                case "/documents" -> owned(documents, patientId);
                default -> KEPT.contains(name) ? kept.get(name).getOrDefault(patientId, List.of()) : null;
            };
            if (items != null) {
                return ok(name, items);
            }
        }
        if (method.equals("PUT") && path.startsWith("/goals/")) {
            return putGoal(patientId, path.substring("/goals/".length()), parse(body));
        }
        if (method.equals("POST") && KEPT.contains(name)) {
            return ok(name, saveAll(name, patientId, parse(body)));
        }
        return error(404, "Not found");
    }

    private Reply login(Map<String, Object> body) {
        Object email = body.get("email");
        Object password = body.get("password");
        for (Map<String, Object> patient : patients) {
            if (email != null && password != null
                    && email.equals(patient.get("email")) && password.equals(patient.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, String.valueOf(patient.get("id")));
                return new Reply(200, gson.toJson(Map.of("access_token", token)));
            }
        }
        return error(401, "Invalid email or password");
    }

    private List<Map<String, Object>> usersOf(String patientId) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> patient : patients) {
            if (patientId.equals(patient.get("id"))) {
                Map<String, Object> user = new LinkedHashMap<>(patient);
                user.remove("password");
                users.add(user);
            }
        }
        return users;
    }

    private List<Map<String, Object>> goalsOf(String patientId) {
        Set<Object> injuryIds = new HashSet<>();
        for (Map<String, Object> injury : owned(injuries, patientId)) {
            injuryIds.add(injury.get("id"));
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> goal : goals) {
            if (injuryIds.contains(goal.get("injury_id"))) {
                result.add(goal);
            }
        }
        return result;
    }

    private Reply putGoal(String patientId, String goalId, Map<String, Object> body) {
        if (!(body.get("goal") instanceof Map<?, ?> given)
                || given.get("measurement") == null || given.get("duration") == null) {
            throw new IllegalArgumentException("Bad request");
        }
        for (Map<String, Object> goal : goalsOf(patientId)) {
            if (goalId.equals(goal.get("id"))) {
                goal.put("measurement", given.get("measurement"));
                goal.put("duration", given.get("duration"));
                return ok("goals", List.of(goal));
            }
        }
        return error(404, "Not found");
    }

    private List<Map<String, Object>> saveAll(String name, String patientId, Map<String, Object> body) {
        if (!(body.get(name) instanceof List<?> given)) {
            throw new IllegalArgumentException("Bad request");
        }
        List<Map<String, Object>> items = maps(given); // checks every item before anything is stored
        List<Map<String, Object>> stored = kept.get(name).computeIfAbsent(patientId, k -> new ArrayList<>());
        for (Map<String, Object> item : items) {
            if (item.get("id") == null) {
                item.put("id", UUID.randomUUID().toString());
            }
            item.put("patient_id", patientId);
            int at = 0;
            while (at < stored.size() && !Objects.equals(stored.get(at).get("id"), item.get("id"))) {
                at++;
            }
            if (at < stored.size()) {
                stored.set(at, item);
            } else {
                stored.add(item);
            }
        }
        return stored;
    }

    private static List<Map<String, Object>> owned(List<Map<String, Object>> items, String patientId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (patientId.equals(item.get("patient_id"))) {
                result.add(item);
            }
        }
        return result;
    }

    private Map<String, Object> parse(String body) {
        Map<String, Object> map = gson.fromJson(body, MAP_TYPE);
        if (map == null) {
            throw new IllegalArgumentException("Bad request");
        }
        return map;
    }

    /** The JSON objects of a parsed JSON array; no array gives an empty list, a non-object item is a bad request. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object value) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (value instanceof List<?> list) {
            for (Object item : list) {
                if (!(item instanceof Map)) {
                    throw new IllegalArgumentException("Bad request");
                }
                result.add((Map<String, Object>) item);
            }
        }
        return result;
    }

    private Reply ok(String key, List<Map<String, Object>> items) {
        return new Reply(200, gson.toJson(Map.of(key, items)));
    }

    private Reply error(int status, String message) {
        return new Reply(status, gson.toJson(Map.of("error", message)));
    }
}
