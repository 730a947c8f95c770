// A stand-in for the aA Mobile Service, the sign-in service behind aA Passport (AaPassportActivity
// through WebserviceAa2IntentService), on the paths under /aAMobileService/ of the HRMS stand-in,
// where the string aa_mobile_service points. It is not the real service and holds no private key
// for the RSA text: it names the service of a known app id (stubs/data/passport.json), hands out
// one-time challenges, and accepts an authIdms request that is well formed (a known client account,
// one 1024-bit RSA block as hex, a challenge handed out and not used yet) without reading the
// credentials inside; each sign-in it accepts gets a new user id and a secret to sign with.
package stubs.hrms;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PassportApi {
    /** The secret (def) of each accepted sign-in, by the user id (code) it was given. */
    public final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private final Deque<String> challenges = new ArrayDeque<String>();
    private final SecureRandom random = new SecureRandom();

    PassportApi(HrmsServer server) {
        Map<String, Object> data = Json.readObject("passport.json");
        final List<Map<String, Object>> services = Json.rows(data, "services");
        final List<Map<String, Object>> clients = Json.rows(data, "clients");

        server.route("/aAMobileService/getServiceName", r -> {
            for (Map<String, Object> s : services) {
                if (Json.str(s, "AppId").equals(field(r, "uid"))) return reply("1", "", Json.str(s, "Name"), null);
            }
            return reply("0", "#ERR404", "This application is not registered with aA Passport.", null);
        });

        server.route("/aAMobileService/userGetChallenge", r -> {
            String challenge = hex(8);
            challenges.add(challenge);
            return reply(challenge, "#OK200", "Challenge", null);
        });

        server.route("/aAMobileService/authIdms", r -> {
            Map<String, Object> client = null;
            for (Map<String, Object> c : clients) {
                if (Json.str(c, "Username").equals(field(r, "reqUsername"))
                        && Json.str(c, "Password").equals(field(r, "reqPassword"))) client = c;
            }
            if (client == null) return reply("0", "", "The service account is not accepted.", "");
            if (!field(r, "ciphertxt").matches("[0-9A-F]{256}")) return reply("0", "", "The credentials are not readable.", "");
            if (challenges.poll() == null) return reply("0", "", "Ask for a challenge first.", "");
            String user = "P" + (100001 + sessions.size());
            String secret = hex(16);
            sessions.put(user, secret);
            return reply("1", user, secret, Json.str(client, "Name"));
        });
    }

    /** A field of the JSON object posted, or "". */
    private static String field(Request r, String name) {
        try {
            JsonElement v = JsonParser.parseString(r.body).getAsJsonObject().get(name);
            return v == null || v.isJsonNull() ? "" : v.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The service's reply: an array of one {value, code, def[, def2]}. */
    private static Object reply(String value, String code, String def, String def2) {
        Map<String, Object> m = Json.map("value", value, "code", code, "def", def);
        if (def2 != null) m.put("def2", def2);
        return Collections.singletonList(m);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }
}
