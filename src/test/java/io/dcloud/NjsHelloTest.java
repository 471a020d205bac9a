/*
 * Robolectric tests of NjsHello, driven as the hybrid runtime would drive it. startBuy is called
 * with a JSON order request pointed either at a local OrderServer or at a port just released. Both
 * cases wait for the outcome through StartBuyExample.awaitAnswer. The last test covers the event
 * observer and the static counter.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import io.dcloud.JYD.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jtpay.OrderServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NjsHelloTest {

    /**
     * Builds the startBuy argument, where only ip varies; the test with the server expects money
     * 6, uid 1001 and fangka 10 to come back in the order as 6.00 and 1001_10.
     */
    private static String json(String ip) {
        return "{\"ip\":\"" + ip + "\",\"paylist\":[\"支付宝\"],\"paytypelist\":[\"alipay\"],"
                + "\"t\":\"房卡\",\"money\":\"6\",\"uid\":\"1001\",\"fangka\":\"10\"}";
    }

    @Test
    public void startBuyOpensTheProductScreenWithTheOrderMadeFromTheInput() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getPort; the finally
        // block stops the server even when an assertion fails.
        OrderServer server = new OrderServer(0, "10001", "key");
        try {
            Activity host = Robolectric.setupActivity(Activity.class);
            new NjsHello().startBuy(json("http://127.0.0.1:" + server.getPort()), host);
            // The progress dialog must already be showing right after startBuy returns, before any
            // reply is awaited.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("获取订单信息...", shadowOf(progress).getMessage().toString());

            Intent intent = StartBuyExample.awaitAnswer(host);
            JSONObject reply = new JSONObject(intent.getStringExtra("extra_data"));
            // The reply is decrypted the way OrderServer builds it, with the fixed prefix plus the
            // reply's own nonce; businessInfo is a JSON string nested inside msg.
            String msg = PayDESUtil.decode("abcdefg" + reply.getString("nonce"), reply.getString("msg"));
            JSONObject order = new JSONObject(new JSONObject(msg).getString("businessInfo"));
            assertEquals("6.00", order.getString("p3_money"));
            assertEquals("1001_10", order.getString("p6_custom"));
            // The started intent is replayed into ProductActivity, whose price label is expected
            // to show the money as sent, 6, not the server's 6.00.
            ProductActivity screen = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
            assertEquals("商品价格:6", ((TextView) screen.findViewById(R.id.product_price)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerShowsToastAndOpensNoScreen() throws Exception {
        int port;
        // Binding and then closing a ServerSocket on port 0 yields a port with nothing listening,
        // so the request is expected to fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Activity host = Robolectric.setupActivity(Activity.class);
        new NjsHello().startBuy(json("http://127.0.0.1:" + port), host);
        // No screen may start, and the toast text is what ended awaitAnswer's loop.
        assertNull(StartBuyExample.awaitAnswer(host));
        assertEquals("获取支付信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void observerGetsTheNameAndTestCountPrintsTheCount() {
        NjsHello njsHello = new NjsHello();
        List<String> names = new ArrayList<>();
        // names::add records every name the observer receives; test() must deliver exactly one,
        // njsHello.name.
        njsHello.setEventObserver(names::add);
        njsHello.test();
        assertEquals(Collections.singletonList(njsHello.name), names);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for an autoflushing buffer so the output of testCount can be
        // compared, and the finally block restores it even if testCount throws.
        System.setOut(new PrintStream(printed, true));
        try {
            NjsHello.testCount();
        } finally {
            System.setOut(out);
        }
        // The expected text ends without a line separator, so a trailing newline would fail the
        // match.
        assertEquals("Static count is:" + NjsHello.count, printed.toString());
    }
}
