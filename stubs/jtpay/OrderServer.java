// Stand-in for the merchant's order server, which can't be had here: a small HTTP server on 127.0.0.1
// answering GET /jtpay/getBusinessInformation with a real order made from the request's DES-encrypted info.
// Settings, as system properties: port (8089), merchant and merchantKey.
package jtpay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.PayDESUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.utils.PayMD5Util;

public class OrderServer {
    private final HttpServer server;
    private final String merchant;
    private final String merchantKey;
    private final AtomicLong orders = new AtomicLong();

    public OrderServer(int port, String merchant, String merchantKey) throws IOException {
        this.merchant = merchant;
        this.merchantKey = merchantKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/jtpay/getBusinessInformation", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        OrderServer server = new OrderServer(Integer.getInteger("port", 8089),
                System.getProperty("merchant", "10001"), System.getProperty("merchantKey", "merchant-key"));
        System.out.println("Order server on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            JSONObject info = new JSONObject(PayDESUtil.decode("abcdefg" + query.get("nonce"), query.get("info")));
            String nonce = PayMD5Util.getMD5(UUID.randomUUID().toString());
            String msg = new JSONObject().put("businessInfo", order(info).toString()).toString();
            reply = new JSONObject().put("flag", "1").put("nonce", nonce)
                    .put("msg", PayDESUtil.encode("abcdefg" + nonce, msg)).toString();
        } catch (RuntimeException | JSONException e) {
            reply = "{\"flag\":\"0\",\"msg\":\"info does not decrypt\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject order(JSONObject info) throws JSONException {
        String order = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orders.incrementAndGet();
        String money = BigDecimal.valueOf(info.getLong("money"), 2).toPlainString();
        String returnUrl = "http://127.0.0.1:" + getPort() + "/jtpay/return";
        String noticeUrl = "http://127.0.0.1:" + getPort() + "/jtpay/notice";
        String custom = info.getString("uid") + "_" + info.getString("fangka");
        String sign = PayMD5Util.getMD5(merchant + order + money + returnUrl + noticeUrl + custom + merchantKey);
        return new JSONObject().put("p1_merchant", merchant).put("p2_order", order).put("p3_money", money)
                .put("p4_returnurl", returnUrl).put("p5_noticeurl", noticeUrl).put("p6_custom", custom)
                .put("p8_sign", sign);
    }
}
