/*
 * Robolectric tests of ProductActivity, fed an intent shaped like the one NjsHello starts, where
 * extra_data carries flag, nonce and a DES-encrypted msg holding the order as businessInfo. open
 * sets NjsHello's static pay list, product name and price before building the screen, because the
 * labels and buttons follow those statics. The tests then check the labels and which pay buttons
 * are visible. They also check the order copied into the private tokenParam, the tip shown on
 * resume and the cancel button.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.dcloud.JYD.R;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    private ActivityController<ProductActivity> open(String paylist) throws Exception {
        new NjsHello().getpaylist(new JSONArray(paylist));
        // The price label is expected to come from these statics (12.5), not from the order's
        // p3_money (12.50).
        NjsHello.pName = "房卡";
        NjsHello.price = "12.5";
        JSONObject order = new JSONObject().put("p1_merchant", "10001").put("p2_order", "A1")
                .put("p3_money", "12.50").put("p4_returnurl", "r").put("p5_noticeurl", "n")
                .put("p6_custom", "1001_10").put("p8_sign", "s");
        String msg = new JSONObject().put("businessInfo", order.toString()).toString();
        // This uses the same key scheme as OrderServer, the fixed prefix plus nonce n1, so the
        // screen decrypts msg with the nonce it finds beside it.
        String data = new JSONObject().put("flag", "1").put("nonce", "n1")
                .put("msg", PayDESUtil.encode("abcdefg" + "n1", msg)).toString();
        Intent intent = new Intent().putExtra("extra_data", data);
        return Robolectric.buildActivity(ProductActivity.class, intent).setup();
    }

    /**
     * Reads a field declared on owner's own class whatever its access; an inherited field is not
     * found and throws NoSuchFieldException. TokenParam has only setters, hence reflection.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void showsProductAndTheButtonsOfPaylist() throws Exception {
        ProductActivity one = open("[\"微信\"]").get();
        assertEquals("商品名称:房卡", ((TextView) one.findViewById(R.id.product_name)).getText().toString());
        assertEquals("商品价格:12.5", ((TextView) one.findViewById(R.id.product_price)).getText().toString());
        // INVISIBLE rather than GONE: a pay type missing from the list keeps its button's space in
        // the layout.
        assertEquals(View.INVISIBLE, one.findViewById(R.id.btn_zfb_submit).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.btn_wx_submit).getVisibility());

        // A second screen in the same test, with both pay types listed, must show both buttons.
        ProductActivity both = open("[\"支付宝\",\"微信\"]").get();
        assertEquals(View.VISIBLE, both.findViewById(R.id.btn_zfb_submit).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.btn_wx_submit).getVisibility());
    }

    @Test
    public void payFillsTheOrderAndTheTipClosesTheScreen() throws Exception {
        ActivityController<ProductActivity> controller = open("[\"支付宝\"]");
        ProductActivity screen = controller.get();
        View button = screen.findViewById(R.id.btn_zfb_submit);
        // The click is expected to fill tokenParam from the decrypted order and close its dialog
        // before returning; PayUtil.pay here answers at once through onPayException, so no waiting
        // is needed.
        button.performClick();

        Object token = field(screen, "tokenParam");
        assertEquals("A1", field(token, "p2_order"));
        assertEquals("12.50", field(token, "p3_money"));
        assertEquals("1001_10", field(token, "p6_custom"));
        // p10_paytype must equal the clicked button's tag, so each button's tag carries its pay
        // type.
        assertEquals(button.getTag(), field(token, "p10_paytype"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A pause followed by a resume is expected to bring up the tip AlertDialog.
        controller.pause().resume();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the button click run before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelClosesTheScreen() throws Exception {
        ProductActivity screen = open("[\"支付宝\"]").get();
        // Cancel must finish the screen within the click itself, with no looper idle.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
