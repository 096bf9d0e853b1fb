package payserver;

import com.lanrevan.util.PayCrypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Stand-in for the carrier-billing payment server (a remote service, not part of this project):
 * a JDK HttpServer on loopback serving the paths that AppConfig names, keeping everything in
 * memory. It answers unpaid: an order stays pending (201) until test code calls markOrder.
 * Run alone with: java -cp target/classes payserver.PaymentServer PORT [productId telco bank bankUrl]
 */
public class PaymentServer {
    public static final int COUNTRY_CODE = 62;
    public static final String SERVICE_NUMBER = "99876";
    public static final String BANK_SHORT_CODE = "99555";
    private static final String TELCO_PREFIX = "{\"id\":{\"indosat\":[\"0814\",\"0815\",\"0816\",\"0855\",\"0856\",\"0857\",\"0858\"],"
            + "\"xl\":[\"0817\",\"0818\",\"0819\",\"0859\",\"0877\",\"0878\"],\"hutchison\":[\"0895\",\"0896\",\"0897\",\"0898\",\"0899\"],"
            + "\"smartfren\":[\"0881\",\"0882\",\"0883\",\"0884\",\"0885\",\"0886\",\"0887\",\"0888\",\"0889\"],"
            + "\"telkomsel\":[\"0811\",\"0812\",\"0813\",\"0821\",\"0822\",\"0823\",\"0851\",\"0852\",\"0853\"]}}";

    private final HttpServer server;
    private final String productId;
    private final String telcoName;
    private final boolean bankEnabled;
    private final String bankUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> msisdnByImsi = new ConcurrentHashMap<>();
    private final Map<String, String> codeByMsisdn = new ConcurrentHashMap<>();
    private final Map<String, int[]> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> records = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> errorReports = new CopyOnWriteArrayList<>();

    public PaymentServer(int port, String productId, String telcoName, boolean bankEnabled, String bankUrl) throws IOException {
        this.productId = productId;
        this.telcoName = telcoName;
        this.bankEnabled = bankEnabled;
        this.bankUrl = bankUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new PaymentServer(port, args.length > 1 ? args[1] : "1001", args.length > 2 ? args[2] : "telkomsel",
                args.length > 3 && Boolean.parseBoolean(args[3]), args.length > 4 ? args[4] : "");
        System.out.println("payment server stand-in on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** The operator's gateway learnt this SIM's number (from an SMS or its network). */
    public void registerMsisdn(String imsi, String msisdn) {
        msisdnByImsi.put(imsi, msisdn);
    }

    /** The code sent for a number; no SMS leaves this machine, so tests read it here. */
    public String codeFor(String msisdn) {
        return codeByMsisdn.get(msisdn);
    }

    /** Test code only: the order's status (200 paid, or a failure code) and price. */
    public void markOrder(String transactionId, int status, int price) {
        orders.put(transactionId, new int[] { status, price });
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String body;
        switch (path) {
            case "/init":
                body = init(params);
                break;
            case "/msisdn":
                String known = params.get("imsi") == null ? null : msisdnByImsi.get(params.get("imsi"));
                body = known == null ? "{\"status\":404}" : "{\"status\":200,\"msisdn\":\"" + known + "\"}";
                break;
            case "/code/send":
            case "/code/verify":
                body = code(path, decrypt(params.get("enctext")));
                break;
            case "/order":
            case "/status":
                int[] order = orders.getOrDefault(String.valueOf(params.get("t_id")), new int[] { 201, 0 });
                body = "{\"status\":" + order[0] + ",\"price\":" + order[1] + "}";
                break;
            case "/record":
                records.add(params);
                body = "{\"status\":200}";
                break;
            case "/error":
                errorReports.add(params);
                body = "{\"status\":200}";
                break;
            default:
                body = null;
        }
        byte[] bytes = (body == null ? "{\"status\":404}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String init(Map<String, String> params) {
        if (!productId.equals(params.get("productid"))) {
            return "{\"status\":404}";
        }
        String msisdn = params.get("imsi") == null ? null : msisdnByImsi.get(params.get("imsi"));
        return "{\"status\":200,\"countryCode\":" + COUNTRY_CODE + ",\"telcoName\":\"" + telcoName + "\",\"operatorId\":3,"
                + "\"dcb\":{\"serviceNumber\":\"" + SERVICE_NUMBER + "\"},"
                + "\"bank\":{\"enabled\":" + bankEnabled + ",\"url\":\"" + bankUrl + "\",\"shortCode\":\"" + BANK_SHORT_CODE + "\"},"
                + "\"telcoPrefix\":" + TELCO_PREFIX + ",\"msisdn\":\"" + (msisdn == null ? "" : msisdn) + "\"}";
    }

    private String code(String path, Map<String, String> fields) {
        String msisdn = fields.get("msisdn");
        if (msisdn == null) {
            return "{\"status\":400}";
        }
        if (path.equals("/code/send")) {
            codeByMsisdn.put(msisdn, String.valueOf(100000 + random.nextInt(900000)));
            return "{\"status\":200}";
        }
        boolean right = fields.get("code") != null && fields.get("code").equals(codeByMsisdn.get(msisdn));
        return "{\"status\":" + (right ? 200 : 400) + "}";
    }

    /** enctext: URL-encoded Base64 of 3DES with the hex of the app key as the 24-character key. */
    private Map<String, String> decrypt(String enctext) {
        if (enctext == null) {
            return new HashMap<>();
        }
        try {
            StringBuilder key = new StringBuilder();
            for (byte b : PayCrypto.APP_KEY.getBytes(StandardCharsets.UTF_8)) {
                key.append(String.format("%02x", b));
            }
            while (key.length() < 24) {
                key.append('0');
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                    .generateSecret(new DESedeKeySpec(key.toString().getBytes(StandardCharsets.UTF_8))));
            byte[] clear = cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(enctext, "UTF-8")));
            return parse(new String(clear, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
