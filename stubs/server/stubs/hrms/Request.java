// Part of the HRMS web service stand-in (see HrmsServer): one request, its query and form fields.
package stubs.hrms;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

public class Request {
    public final String method;
    public final String path;
    /** The address the request was sent to, as http://host:port, for links back to this server. */
    public final String base;
    /** The body as it came, for callers that post JSON. */
    public final String body;
    /** Query and form fields together; names are matched without regard to case, as callers differ. */
    public final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    Request(String method, String path, String query, String form, String base) {
        this.method = method;
        this.path = path;
        this.base = base;
        this.body = form;
        parse(query);
        parse(form);
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** The app sends most query values raw, so text that is not valid %-encoding stays as it came. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }
}
