// Stand-in for the app's backend (the code's placeholder host): a small working replacement of the
// referral endpoints that the app calls, served on loopback. Each signed-in user (known by the ID
// token of the Firebase Auth stand-in) gets one referral code; a claim of a code by another user's
// device is counted once per device, and each counted claim earns the code's owner REWARD_DAYS, up
// to CAP claims. Trial activation, a licence service, always refuses.
// The app finds it through the smartdriver.backend system property (ReferralApi.baseUrl), whose
// default is this machine's port 8765. It runs in the app's own JVM (start(port)), beside the auth
// stand-in that issues the tokens it checks.
package backend;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class BackendServer {
    static final int REWARD_DAYS = 30;
    static final int CAP = 12;
    private static final String ALPHABET = "ACDEFGHJKLMNPQRTUVWXYZ234679";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codeByUid = new HashMap<>();
    private final Map<String, String> uidByCode = new HashMap<>();
    private final Map<String, Integer> claimsByCode = new HashMap<>();
    private final Set<String> claimedDevices = new HashSet<>();

    private BackendServer(HttpServer server) {
        this.server = server;
        server.createContext("/api/referral/code", exchange -> handle(exchange, "GET", this::referralCode));
        server.createContext("/api/referral/claim", exchange -> handle(exchange, "POST", this::claim));
        server.createContext("/api/trial/activate", exchange -> handle(exchange, "POST",
                (uid, body) -> reply(403, new JSONObject().put("error", "trial_unavailable"))));
    }

    /** Serves on the loopback interface; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        backend.server.start();
        return backend;
    }

    /** The value for the smartdriver.backend property. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Endpoint {
        Reply answer(String uid, JSONObject body) throws JSONException;
    }

    private static final class Reply {
        final int status;
        final JSONObject json;

        Reply(int status, JSONObject json) {
            this.status = status;
            this.json = json;
        }
    }

    private static Reply reply(int status, JSONObject json) {
        return new Reply(status, json);
    }

    private static Reply error(int status, String message) throws JSONException {
        return reply(status, new JSONObject().put("error", message));
    }

    private synchronized Reply referralCode(String uid, JSONObject body) throws JSONException {
        String code = codeByUid.get(uid);
        if (code == null) {
            do {
                code = "SD-" + randomBlock() + "-" + randomBlock();
            } while (uidByCode.containsKey(code));
            codeByUid.put(uid, code);
            uidByCode.put(code, uid);
        }
        int rewarded = Math.min(claimsByCode.getOrDefault(code, 0), CAP);
        return reply(200, new JSONObject().put("code", code).put("rewarded", rewarded)
                .put("daysEarned", rewarded * REWARD_DAYS).put("rewardDays", REWARD_DAYS).put("capLeft", CAP - rewarded));
    }

    private synchronized Reply claim(String uid, JSONObject body) throws JSONException {
        String code = body.optString("code").trim().toUpperCase();
        String deviceId = body.optString("deviceId");
        String owner = uidByCode.get(code);
        if (owner == null) {
            return error(404, "invalid_code");
        }
        if (owner.equals(uid)) {
            return error(400, "own_code");
        }
        if (deviceId.isEmpty() || !claimedDevices.add(deviceId)) {
            return error(409, "device_already_claimed");
        }
        claimsByCode.merge(code, 1, Integer::sum);
        return reply(200, new JSONObject().put("code", code));
    }

    private String randomBlock() {
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            block.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return block.toString();
    }

    /** Checks the method and the bearer token, then answers with the endpoint's JSON. */
    private void handle(HttpExchange exchange, String method, Endpoint endpoint) throws IOException {
        Reply reply;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String uid = auth != null && auth.startsWith("Bearer ")
                    ? FirebaseAuth.getInstance().uidForToken(auth.substring(7)) : null;
            String body = readBody(exchange.getRequestBody());
            if (!exchange.getRequestMethod().equals(method)) {
                reply = error(405, "method_not_allowed");
            } else if (uid == null) {
                reply = error(401, "authentication_required");
            } else {
                reply = endpoint.answer(uid, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            }
        } catch (JSONException e) {
            reply = new Reply(400, null);
        }
        byte[] out = (reply.json != null ? reply.json.toString() : "{\"error\":\"bad_request\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
