/*
 * Part of the stand-in for the app's servers (see StubServer): one request, read from the JSON envelope
 * ({phoneInfo, appInfo, userInfo, phoneArea, reqParams}), an url-encoded form, a multipart form or the query string.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Request {

    /** A file part of a multipart body. */
    static final class Part {
        String fileName;
        byte[] bytes;
    }

    final String method;
    final String path;
    /** The envelope of a JSON body (or of a form's `params` field); empty when there is none. */
    final JSONObject envelope = new JSONObject(true);
    /** reqParams, then form fields and query parameters. */
    final JSONObject params = new JSONObject(true);
    final List<Part> parts = new ArrayList<>();

    Request(String method, String path, String rawQuery, String contentType, byte[] body) {
        this.method = method;
        this.path = path;
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.contains("multipart/form-data")) {
            multipart(body, boundary(contentType));
        } else if (type.contains("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                envelope(JSON.parseObject(text));
            } else if (text.contains("=")) {
                form(text);
            }
        }
        if (rawQuery != null) {
            // The app puts query values in unencoded (Chinese text too): the request line came in as ISO-8859-1.
            form(new String(rawQuery.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private void envelope(JSONObject env) {
        envelope.putAll(env);
        JSONObject req = env.getJSONObject("reqParams");
        if (req != null) {
            for (String k : req.keySet()) {
                if (!params.containsKey(k)) {
                    params.put(k, req.get(k));
                }
            }
        }
    }

    private void form(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            field(k, v);
        }
    }

    private void field(String k, String v) {
        if (k.equals("params") && v.trim().startsWith("{")) {
            try {
                envelope(JSON.parseObject(v));
                return;
            } catch (RuntimeException ignored) {
                // not an envelope: keep it as a plain field
            }
        }
        if (!params.containsKey(k)) {
            params.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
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
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next boundary
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                Part part = new Part();
                part.fileName = fileName;
                part.bytes = data;
                parts.add(part);
            } else if (name != null) {
                field(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A parameter by name, any letter case (the app sends both userId and userid); "" when absent. */
    String param(String name) {
        Object v = params.get(name);
        if (v == null) {
            for (String k : params.keySet()) {
                if (k.equalsIgnoreCase(name)) {
                    v = params.get(k);
                    break;
                }
            }
        }
        return v == null ? "" : v.toString().trim();
    }

    boolean has(String name) {
        for (String k : params.keySet()) {
            if (k.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    int intParam(String name, int def) {
        try {
            return (int) Double.parseDouble(param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The calling user: reqParams userId/userid, else the envelope's userInfo.userId. */
    String userId() {
        String id = param("userId");
        if (id.isEmpty()) {
            JSONObject info = envelope.getJSONObject("userInfo");
            if (info != null && info.getString("userId") != null) {
                id = info.getString("userId").trim();
            }
        }
        return id;
    }
}
