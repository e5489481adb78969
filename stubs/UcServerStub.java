package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UC（用户中心）登录服务的简易替身，供测试和本地运行使用。
 * <p>
 * 用户由启动参数给出（格式 {@code id:name:password:role}），签发的 MAC / Bearer 令牌只保存在内存中。
 * 这不是真正的 UC：没有持久化，也没有固定的应答，所有结果都来自给定的用户和本进程签发的令牌。
 * <p>
 * 用法：{@code java stubs/UcServerStub.java 8090 1:alice:secret:ROLE_USER 9:service:svcpass:ROLE_SERVICE}，
 * 令牌有效期（秒）取系统属性 {@code token.seconds}，默认 7200。
 */
public final class UcServerStub {

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 用户：id, name, password, role */
    private final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();
    private final Map<String, Token> byAccess = new ConcurrentHashMap<String, Token>();
    private final Map<String, Token> byRefresh = new ConcurrentHashMap<String, Token>();
    private final long tokenSeconds;
    private final Date startTime = new Date();

    private static final class Token {
        String access, refresh, macKey, userId;
        long expiresAt;
    }

    private static final class UcError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        UcError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private UcServerStub(long tokenSeconds, String... userSpecs) {
        this.tokenSeconds = tokenSeconds;
        for (String spec : userSpecs) {
            String[] u = spec.split(":", -1);
            if (u.length != 4) {
                throw new IllegalArgumentException("user must be id:name:password:role, got " + spec);
            }
            users.put(u[0], u);
        }
    }

    /** 启动替身服务；port 为 0 时由系统分配端口，调用方读取 getAddress().getPort()。 */
    public static HttpServer start(int port, long tokenSeconds, String... users) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new UcServerStub(tokenSeconds, users)::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: UcServerStub <port> [id:name:password:role ...]");
            System.exit(2);
        }
        String[] users = new String[args.length - 1];
        System.arraycopy(args, 1, users, 0, users.length);
        long seconds = Long.getLong("token.seconds", 7200L);
        HttpServer server = start(Integer.parseInt(args[0]), seconds, users);
        System.out.println("UC stub listening on port " + server.getAddress().getPort()
                + ", " + users.length + " user(s), token lifetime " + seconds + "s");
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            body = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex);
        } catch (UcError e) {
            status = e.status;
            body = "{\"code\":\"" + e.code + "\",\"message\":\"" + esc(e.getMessage()) + "\"}";
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"code\":\"UC/INTERNAL_SERVER_ERROR\",\"message\":\"" + esc(String.valueOf(e)) + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String route(String method, String path, HttpExchange ex) throws IOException {
        List<String> p = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                p.add(s);
            }
        }
        int n = p.size();
        String first = n > 0 ? p.get(0) : "";
        if (n == 1 && (first.equals("tokens") || first.equals("bearer_tokens"))) {
            requireMethod(method, "POST");
            String json = readBody(ex);
            return toJson(login(field(json, "login_name"), field(json, "password"), first.equals("tokens")));
        }
        if (n == 4 && first.equals("bearer_tokens") && p.get(2).equals("actions") && p.get(3).equals("refresh")) {
            requireMethod(method, "POST");
            Token old = byRefresh.get(p.get(1));
            if (old == null || old.macKey != null) {
                throw new UcError(401, "UC/AUTH_INVALID_TOKEN", "unknown refresh token");
            }
            byRefresh.remove(old.refresh);
            byAccess.remove(old.access);
            return toJson(issue(old.userId, false));
        }
        if (n == 3 && p.get(1).equals("verify") && (first.equals("token") || first.equals("bearer_tokens"))) {
            requireMethod(method, "POST");
            return toJson(valid(p.get(2), first.equals("token")));
        }
        if ((n == 2 || (n == 3 && p.get(2).equals("roles"))) && first.equals("user")) {
            requireMethod(method, "GET");
            requireBearer(ex.getRequestHeaders().getFirst("Authorization"));
            String[] u = users.get(p.get(1));
            if (u == null) {
                throw new UcError(404, "UC/USER_NOT_FOUND", "user not found: " + p.get(1));
            }
            if (n == 2) {
                return "{\"user_id\":\"" + esc(u[0]) + "\",\"user_name\":\"" + esc(u[1])
                        + "\",\"role\":\"" + esc(u[3]) + "\"}";
            }
            return "{\"items\":[{\"role_id\":\"" + esc(u[3]) + "\",\"role_name\":\"" + esc(u[3])
                    + "\",\"update_time\":\"" + format(startTime) + "\"}]}";
        }
        throw new UcError(404, "UC/URI_NOT_FOUND", "no such resource: " + method + " " + path);
    }

    private Token login(String name, String password, boolean mac) {
        for (String[] u : users.values()) {
            if (u[1].equals(name) && u[2].equals(password)) {
                return issue(u[0], mac);
            }
        }
        throw new UcError(401, "UC/AUTH_INVALID_LOGIN", "wrong login name or password");
    }

    private Token issue(String userId, boolean mac) {
        Token t = new Token();
        t.access = random(32);
        t.refresh = random(32);
        t.macKey = mac ? random(16) : null;
        t.userId = userId;
        t.expiresAt = System.currentTimeMillis() + tokenSeconds * 1000L;
        byAccess.put(t.access, t);
        byRefresh.put(t.refresh, t);
        return t;
    }

    /** 返回本进程签发的、类型相符且未过期的令牌，否则 401。 */
    private Token valid(String access, boolean mac) {
        Token t = byAccess.get(access);
        if (t == null || (t.macKey != null) != mac || t.expiresAt <= System.currentTimeMillis()) {
            throw new UcError(401, "UC/AUTH_INVALID_TOKEN", "invalid or expired token");
        }
        return t;
    }

    private void requireBearer(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            throw new UcError(401, "UC/AUTH_TOKEN_MISSING", "missing Authorization: Bearer header");
        }
        String token = header.substring(7).trim();
        if (token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"")) {
            token = token.substring(1, token.length() - 1);
        }
        valid(token, false);
    }

    private static void requireMethod(String actual, String expected) {
        if (!expected.equalsIgnoreCase(actual)) {
            throw new UcError(405, "UC/METHOD_NOT_ALLOWED", "use " + expected);
        }
    }

    private String toJson(Token t) {
        StringBuilder sb = new StringBuilder("{\"access_token\":\"").append(t.access)
                .append("\",\"refresh_token\":\"").append(t.refresh).append('"');
        if (t.macKey != null) {
            sb.append(",\"mac_key\":\"").append(t.macKey).append('"');
        }
        return sb.append(",\"user_id\":\"").append(esc(t.userId))
                .append("\",\"expires_at\":\"").append(format(new Date(t.expiresAt)))
                .append("\",\"server_time\":\"").append(format(new Date())).append("\"}").toString();
    }

    /** 从请求 JSON 中用正则取出字符串字段，缺失时 400。 */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            throw new UcError(400, "UC/INVALID_ARGUMENT", name + " is required");
        }
        return m.group(1).replaceAll("\\\\(.)", "$1");
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int r; (r = in.read(b)) > 0; ) {
            buf.write(b, 0, r);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String format(Date d) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
