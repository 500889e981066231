// Stand-in for the app's own server (Global.SERVER), run on this machine by the tests and the start command.
package cobraserver;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One call to the stand-in server: the query string first, then the url-encoded or multipart body fields.
 * A repeated key takes its last value.
 */
public class Request {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);

    public final String path;
    private final StandInServer server;
    private final List<String[]> params = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** The number of leading params that came from the query string. */
    private final int queryCount;

    Request(StandInServer server, String path, String rawQuery, String contentType, byte[] body) throws Exception {
        this.server = server;
        this.path = path;
        addPairs(rawQuery);
        queryCount = params.size();
        if (contentType != null && body.length > 0) {
            if (contentType.startsWith("multipart/form-data")) {
                readMultipart(contentType, body);
            } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
                addPairs(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    public String param(String key) {
        return find(key, 0);
    }

    /** A field of the body only, as a form post carries it (a password); null when only the query has it. */
    public String bodyParam(String key) {
        return find(key, queryCount);
    }

    private String find(String key, int from) {
        for (int i = params.size() - 1; i >= from; i--) {
            if (params.get(i)[0].equals(key)) {
                return params.get(i)[1];
            }
        }
        return null;
    }

    public int intParam(String key, int def) {
        try {
            return Integer.parseInt(param(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The member of this device, by did (created on first sight); null when the call has no did. */
    public Member member() {
        String did = param("did");
        if (did == null || did.isEmpty()) {
            return null;
        }
        return server.members.forDid(did);
    }

    public byte[] file(String field) {
        return files.get(field);
    }

    private void addPairs(String s) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(new String[]{URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")});
        }
    }

    private void readMultipart(String contentType, byte[] body) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the delimiter
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);

            Matcher name = NAME.matcher(head);
            if (name.find()) {
                if (FILENAME.matcher(head).find()) {
                    files.put(name.group(1), data);
                } else {
                    Matcher cs = CHARSET.matcher(head);
                    Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
                    params.add(new String[]{name.group(1), new String(data, charset)});
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (a[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
