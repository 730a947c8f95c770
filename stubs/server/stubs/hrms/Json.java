// Part of the HRMS web service stand-in (see HrmsServer): reads the seed data and writes replies
// as one line of JSON, the only line the app's transports read.
package stubs.hrms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Json() {
    }

    /** The folder of the seed data: stubs/data, or the system property hrms.data. */
    public static Path dataDir() {
        return Paths.get(System.getProperty("hrms.data", "stubs/data"));
    }

    public static String write(Object value) {
        return GSON.toJson(value);
    }

    /** A JSON file of stubs/data whose top level is an object; numbers stay as they are written. */
    public static Map<String, Object> readObject(String file) {
        try {
            String text = new String(Files.readAllBytes(dataDir().resolve(file)), StandardCharsets.UTF_8);
            return new GsonBuilder().setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE)
                    .create().fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("seed data " + file + ": " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> rows(Map<String, Object> data, String key) {
        Object list = data.get(key);
        return list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list;
    }

    /** A file of stubs/data as base64 (the app decodes images with Base64.DEFAULT), or "null". */
    public static String base64File(String file) {
        if (file == null || file.isEmpty()) return "null";
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(dataDir().resolve(file)));
        } catch (IOException e) {
            return "null";
        }
    }

    /** An ordered map from name, value pairs. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    public static String str(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (v == null) return "";
        if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
            return String.valueOf(((Number) v).longValue());
        }
        return String.valueOf(v);
    }
}
