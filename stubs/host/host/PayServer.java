/*
 * Stand-in for the pay server (not the real service): answers the pay SDK's requests on the
 * loopback port that the manifest's PAY_SERVER names, from state kept in memory. Every balance
 * starts at 0 and no order is paid unless a test's own call says so.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayServer {
    public static final int PORT = 18181;

    private static HttpServer server;
    private static int port = PORT;
    private static boolean down;
    private static final Map<String, String> apps = new HashMap<>();
    private static final Map<Long, Integer> vouchers = new HashMap<>();
    private static final Map<Long, Integer> gCoins = new HashMap<>();
    private static final Set<String> paidOrders = new HashSet<>();
    private static final Map<String, long[]> alipayOrders = new HashMap<>();
    private static final Set<String> cards = new HashSet<>();
    private static final Map<String, long[]> cardOrders = new HashMap<>();
    private static final List<String> smsRecords = new ArrayList<>();
    private static final Map<String, Integer> requests = new HashMap<>();
    private static final Map<String, Map<String, String>> lastForms = new HashMap<>();
    private static List<String> payChannels;
    private static List<String> chargeChannels;
    private static int next;
    private static String lastAlipayOrder;

    public static synchronized void start() throws IOException {
        down = false;
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException busy) {
                // another run on this machine holds the manifest's port: take a free one
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            }
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            port = server.getAddress().getPort();
            server.start();
        }
    }

    /** The port in use: the manifest's, unless another run on this machine holds it. */
    public static synchronized int port() {
        return port;
    }

    /** Until the next start the server drops every request unanswered, as an unreachable one. */
    public static synchronized void stop() {
        // While down, the server still accepts each TCP connection and then closes the exchange
        // without sending any status, so a client sees a connection that ends mid-request rather
        // than the refused or timed-out connection that an unreachable host would give.
        down = true;
    }

    public static synchronized void reset() {
        apps.clear();
        vouchers.clear();
        gCoins.clear();
        paidOrders.clear();
        alipayOrders.clear();
        cards.clear();
        cardOrders.clear();
        smsRecords.clear();
        requests.clear();
        lastForms.clear();
        payChannels = Arrays.asList("jifengquan", "sms");
        chargeChannels = Arrays.asList("alipay", "g", "phonecard");
        lastAlipayOrder = null;
    }

    public static synchronized void registerApp(String appkey, String name) {
        apps.put(appkey, name);
    }

    public static synchronized void setVouchers(long uid, int amount) {
        vouchers.put(uid, amount);
    }

    public static synchronized int vouchers(long uid) {
        return vouchers.getOrDefault(uid, 0);
    }

    public static synchronized void setGCoins(long uid, int amount) {
        gCoins.put(uid, amount);
    }

    public static synchronized void setPayChannels(String... ids) {
        payChannels = Arrays.asList(ids);
    }

    public static synchronized void setChargeChannels(String... ids) {
        chargeChannels = Arrays.asList(ids);
    }

    public static synchronized String lastAlipayOrder() {
        return lastAlipayOrder;
    }

    /** Marks an Alipay charge order paid, as the Alipay side would after a real payment. */
    public static synchronized void markAlipayPaid(String orderId) {
        alipayOrders.get(orderId)[2] = 1;
    }

    /** Makes a phone card valid; any other card is refused. */
    public static synchronized void registerCard(String number, String password) {
        cards.add(number + "/" + password);
    }

    public static synchronized List<String> smsRecords() {
        return new ArrayList<>(smsRecords);
    }

    public static synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    /** The form of the last request to path, or null. */
    public static synchronized Map<String, String> lastForm(String path) {
        return lastForms.get(path);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = form(exchange.getRequestBody());
        int status = 200;
        String body;
        synchronized (PayServer.class) {
            requests.merge(path, 1, Integer::sum);
            lastForms.put(path, form);
            body = reply(path, form);
            if (body.matches("\\d{3}")) {
                status = Integer.parseInt(body);
                body = "";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply's body, or a three-digit HTTP status for an error. */
    private static String reply(String path, Map<String, String> form) throws IOException {
        switch (path) {
        case "paychannels":
            return channels(payChannels);
        case "chargechannels":
            return channels(chargeChannels);
        case "profile":
            return "<profile><balance>" + vouchers(uid(form)) + "</balance><gbalance>"
                    + gCoins.getOrDefault(uid(form), 0) + "</gbalance></profile>";
        case "appname":
            return apps.containsKey(form.get("appkey")) ? "<app><name>" + apps.get(form.get("appkey")) + "</name></app>" : "426";
        case "pay":
            return pay(form);
        case "confirm":
            return paidOrders.contains(form.get("orderid")) ? "<result>ok</result>" : "404";
        case "smsinfo":
            return new String(PayServer.class.getResourceAsStream("/com/galnovio/sdk/pay/SmsInfo.xml").readAllBytes(), StandardCharsets.UTF_8);
        case "smspayment":
            if (!apps.containsKey(form.get("appkey"))) {
                return "426";
            }
            smsRecords.add(form.get("appkey") + "," + form.get("payname") + "," + form.get("money") + ","
                    + form.get("type") + "," + form.get("cpid") + "," + form.get("uid"));
            return "<result>ok</result>";
        case "chargeg":
            return chargeG(form);
        case "alipay/order":
            if (missing(form, "uid", "money")) {
                return "500";
            }
            String orderId = "ali-" + (++next);
            alipayOrders.put(orderId, new long[] {uid(form), Long.parseLong(form.get("money")), 0});
            lastAlipayOrder = orderId;
            String info = "out_trade_no=" + orderId + "&subject=" + form.get("subject") + "&total_fee=" + form.get("money");
            return "{\"info\":\"" + info + "\",\"orderid\":\"" + orderId + "\"}";
        case "alipay/result":
            long[] order = alipayOrders.get(form.get("orderid"));
            if (order == null) {
                return "404";
            }
            if (order[2] == 1) {
                order[2] = 2;
                vouchers.put(order[0], vouchers(order[0]) + (int) order[1] * 10);
            }
            return "{\"status\":" + (order[2] == 0 ? 2 : 1) + "}";
        case "phonecard":
            if (missing(form, "uid", "cardtype", "number", "password", "money")) {
                return "500";
            }
            String cardOrder = "card-" + (++next);
            boolean valid = cards.contains(form.get("number") + "/" + form.get("password"));
            cardOrders.put(cardOrder, new long[] {uid(form), Long.parseLong(form.get("money")), valid ? 0 : -1});
            return "{\"orderid\":\"" + cardOrder + "\"}";
        case "phonecard/result":
            long[] card = cardOrders.get(form.get("orderid"));
            if (card == null) {
                return "404";
            }
            if (card[2] == 0) {
                card[2] = 1;
                return "{\"status\":2}";
            }
            if (card[2] == 1) {
                card[2] = 2;
                vouchers.put(card[0], vouchers(card[0]) + (int) card[1] * 10);
            }
            return "{\"status\":" + (card[2] == 2 ? 1 : 3) + "}";
        default:
            return "404";
        }
    }

    private static String pay(Map<String, String> form) {
        if (missing(form, "appkey", "uid", "orderid", "money")) {
            return "500";
        }
        if (!apps.containsKey(form.get("appkey"))) {
            return "426";
        }
        if (paidOrders.contains(form.get("orderid"))) {
            return "425";
        }
        long uid = uid(form);
        int money = Integer.parseInt(form.get("money"));
        if (vouchers(uid) < money) {
            return "219";
        }
        vouchers.put(uid, vouchers(uid) - money);
        paidOrders.add(form.get("orderid"));
        return "<order><number>pay-" + (++next) + "</number></order>";
    }

    private static String chargeG(Map<String, String> form) {
        if (missing(form, "uid", "money")) {
            return "500";
        }
        long uid = uid(form);
        int amount = Integer.parseInt(form.get("money"));
        int g = gCoins.getOrDefault(uid, 0);
        int status;
        if (amount <= 0) {
            status = -4;
        } else if (g < amount * 60) {
            status = -7;
        } else {
            gCoins.put(uid, g - amount * 60);
            vouchers.put(uid, vouchers(uid) + amount);
            status = 1;
        }
        return "{\"status\":" + status + "}";
    }

    private static String channels(List<String> ids) {
        StringBuilder xml = new StringBuilder("<channels>");
        for (String id : ids) {
            xml.append("<channel>").append(id).append("</channel>");
        }
        return xml.append("</channels>").toString();
    }

    private static boolean missing(Map<String, String> form, String... names) {
        for (String name : names) {
            if (form.get(name) == null || form.get(name).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static long uid(Map<String, String> form) {
        return Long.parseLong(form.getOrDefault("uid", "-1"));
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
