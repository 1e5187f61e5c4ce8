/*
 * Stands in for the wallet's backend server (the host behind R.string.url_debug), which cannot be
 * had: every job of the app posts to it through common/net/child/MutiTask. This is a small plain
 * HTTP server on the JDK's com.sun.net.httpserver with all state in memory (see Store). It reads
 * the form or multipart fields MutiTask sends (paramJson, token, uploadFile ...), finds the member
 * by its token, and answers {"result", "returnObject", "errorCode", "errorMessage"} as the app's
 * callbacks read them. Each area of paths lives in its own file (AccountApi, MoneyApi, CashierApi,
 * RedPacketApi, ServiceApi, ProfileApi); more paths can be added with route(path, handler).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** 一个路径的处理：返回 returnObject（JsonElement、String、Number、Boolean、集合或 null），或 Raw。 */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** 业务失败：回 result false 带 errorCode 和 errorMessage。 */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** 非 JSON 的回复（图片、网页、404）。 */
    public static class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Raw html(String html) {
            return new Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** 上传的一个文件。 */
    public static class Part {
        public final String name, fileName, type;
        public final byte[] data;

        Part(String name, String fileName, String type, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.type = type;
            this.data = data;
        }
    }

    /** 一次请求：表单字段、查询参数、上传文件、解析后的 paramJson。 */
    public class Req {
        public final String path;
        public final Map<String, String> query, form;
        public final List<Part> files;
        public final JsonObject params;

        Req(String path, Map<String, String> query, Map<String, String> form, List<Part> files) {
            this.path = path;
            this.query = query;
            this.form = form;
            this.files = files;
            String pj = field("paramJson");
            JsonObject p = new JsonObject();
            if (pj != null && !pj.trim().isEmpty()) {
                JsonElement e = JsonParser.parseString(pj);
                if (e.isJsonObject()) p = e.getAsJsonObject();
            }
            this.params = p;
        }

        /** 表单字段，表单没有时取查询参数。 */
        public String field(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        /** token 对应的会员，没有则是登录超时。 */
        public Member member() {
            Member m = store.memberByToken(field("token"));
            if (m == null) throw new ApiError("100011", "登录超时，请重新登录");
            return m;
        }

        public boolean has(String key) {
            return params.has(key) && !params.get(key).isJsonNull();
        }

        public String str(String key) {
            if (!has(key)) return null;
            JsonElement e = params.get(key);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String str(String key, String dflt) {
            String v = str(key);
            return v == null ? dflt : v;
        }

        /** 必填的字符串参数。 */
        public String need(String key) {
            String v = str(key);
            if (v == null || v.trim().isEmpty()) throw new ApiError("000001", "缺少参数：" + key);
            return v.trim();
        }

        public long lng(String key) {
            String v = need(key);
            try {
                return new java.math.BigDecimal(v).longValueExact();
            } catch (RuntimeException e) {
                throw new ApiError("000001", "参数格式错误：" + key);
            }
        }

        public long lng(String key, long dflt) {
            return has(key) && !str(key).isEmpty() ? lng(key) : dflt;
        }

        public boolean bool(String key) {
            return "true".equalsIgnoreCase(str(key, "false"));
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final Store store = new Store();
    /** 手机宝令按这个时钟计时；测试可换成拨快的时钟。 */
    public volatile java.time.Clock clock = java.time.Clock.systemUTC();
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final int port;
    private HttpServer http;
    private ExecutorService pool;

    public BackendServer(int port) {
        this.port = port;
        AccountApi.register(this);
        MoneyApi.register(this);
        CashierApi.register(this);
        RedPacketApi.register(this);
        ServiceApi.register(this);
        ProfileApi.register(this);
    }

    /** 加一个路径（或换掉已有的）。 */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** 已有路径的处理（没有则 null），好在别的文件里包一层。 */
    public Handler handler(String path) {
        return routes.get(path);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4, run -> {
            Thread t = new Thread(run, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** 实际监听的端口（构造时给 0 则由系统分配）。 */
    public int port() {
        return http != null ? http.getAddress().getPort() : port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** 给测试用：最近一次发给该手机号的短信验证码，没有则 null。 */
    public String smsCode(String mobile) {
        synchronized (store) {
            Store.Sms s = store.sms.get(mobile);
            return s == null ? null : s.code;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        BackendServer server = new BackendServer(port);
        server.start();
        System.out.println("backend listening on " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, String> form = new LinkedHashMap<String, String>();
            List<Part> files = new ArrayList<Part>();
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, form, files);
            } else if (body.length > 0) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            Handler h = routes.get(path);
            if (h == null) {
                JsonObject o = reply(false, null, "404", "没有这个接口：" + path);
                send(ex, new Raw(404, "application/json; charset=UTF-8",
                        GSON.toJson(o).getBytes(StandardCharsets.UTF_8)));
                return;
            }
            JsonObject out;
            Object result;
            try {
                synchronized (store) {
                    result = h.handle(new Req(path, query, form, files));
                }
                if (result instanceof Raw) {
                    send(ex, (Raw) result);
                    return;
                }
                out = reply(true, result, "", "");
            } catch (ApiError e) {
                out = reply(false, null, e.code, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                out = reply(false, null, "999999", "系统繁忙：" + e);
            }
            send(ex, new Raw(200, "application/json; charset=UTF-8",
                    GSON.toJson(out).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private static JsonObject reply(boolean ok, Object returnObject, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        o.add("returnObject", json(returnObject));
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        return o;
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        if (raw.body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(raw.body);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** a=1&b=2 形式，按 UTF-8 解码。 */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data：普通字段进 form，带 filename 的进 files。 */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> form, List<Part> files) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // 去掉分隔符前的 CRLF
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null, fileName = null, type = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) files.add(new Part(name, fileName, type, data));
                else form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String v = piece.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- 回复用的小工具

    /** 把 Java 值转成 JSON 元素。 */
    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(json(o));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    /** HTML 转义。 */
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** obj("k1", v1, "k2", v2 ...) */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    /** 分页：按 start/limit 截取，回 {rows, total}。 */
    static JsonObject page(List<? extends JsonElement> all, Req r) {
        int start = (int) Math.max(0, r.lng("start", 0));
        int limit = (int) r.lng("limit", 10);
        if (limit <= 0) limit = 10;
        JsonArray rows = new JsonArray();
        for (int i = start; i < all.size() && i < start + limit; i++) rows.add(all.get(i));
        return obj("rows", rows, "total", all.size());
    }
}
