/*
 * Starts a purchase from a JSON order description and, if the server accepts it, opens
 * ProductActivity with the server's reply. Buy parses the input and stores the pay options,
 * product name and price in static fields, which ProductActivity reads later, so Buy must run
 * before that activity starts. It then builds a request URL with an encrypted payload and a
 * time-based nonce, and sends it through getCall on the shared OkHttp client. The shared static
 * progress dialog is shown before the request is sent and dismissed in both callback branches; a
 * failed request shows a toast instead.
 */
package io.dcloud;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.utils.PayMD5Util;

public class NjsHello {

    /**
     * Log tag that Buy passes to getCall.
     */
    public static final String TAG = "junfutong";
    /**
     * 设置连接超时时长 30s
     */
    public static final long TIME_OUT = 30L;

    /**
     * Static, so one dialog is shared by every instance; Buy shows it and dismiss closes it.
     */
    protected static Dialog mProgressDialog;

    private static Toast mToast;

    private static final int SHOW_GETPAYERROR = 1;
    private static final int SHOW_Dialog = 2;
    private static final int SHOW_TOAST = 3;

    public static String pName = "";
    /**
     * Buy overwrites this with the input's "ip" value before any URL is built.
     */
    public static String payIp = "203.0.113.10";

    public static String price = "";
    public static String[] paylist;
    public static String[] paytypelist;

    /**
     * One client shared by all requests, with 30-second connect and read timeouts.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();

    public void startBuy(String jsondata, Context context) {
        Buy(jsondata, context);
    }

    String name;

    public final String BIRTHDAY = "2013-01-13";

    public static final int CTYPE = 1;
    public static int count = 0;

    NjsHelloEvent observer;

    public void setEventObserver(NjsHelloEvent observer) {
        this.observer = observer;
    }

    /**
     * setEventObserver must have been called first, or the observer reference is null here.
     */
    public void test() {
        this.observer.onEventInvoked(this.name);
    }

    public static void testCount() {
        System.out.printf("Static count is:%d", count);
    }

    /**
     * The nonce is the MD5 of the current time at second precision, and the encryption key is a
     * fixed prefix plus that nonce; sending the nonce in clear lets the receiver derive the same
     * key, the scheme ProductActivity uses to decode replies.
     */
    private String getUrl(String data, String orderUrl, String uid) {
        String nonce = PayMD5Util.getMD5(new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()));

        return orderUrl
                + "?info="
                + PayDESUtil.encode("abcdefg" + nonce, data)
                + String.format("&nonce=%s", nonce)
                + String.format("&uid=%s", uid);
    }

    /**
     * Enqueues the request asynchronously, so both callbacks run on an OkHttp worker thread and
     * not on the caller's thread.
     */
    void getCall(final String tag, String url, final PayCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The callback gets every HTTP response, including non-2xx ones, so checking the
                // status is left to it; the lines below only log.
                if (callback != null) {
                    callback.onSuccess(call, response);
                }
                if (response.body() != null) {
                    if (!response.isSuccessful()) {
                        Log.d(tag, " response body = null");
                    }
                } else {
                    Log.d(tag, " onResponse failure");
                }
            }
        });
    }

    /**
     * The reply travels under "extra_data", the key ProductActivity.onCreate reads.
     */
    public static void startActivity(Activity activity, String data) {
        Intent intent = new Intent(activity, ProductActivity.class);
        intent.putExtra("extra_data", data);
        activity.startActivity(intent);
    }

    /**
     * 关闭对话框
     */
    private void dismiss() {
        // Makes dismiss a no-op when no dialog was shown or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示Toast
     *
     * @param text
     * @param context
     */
    private void showToast(final String text, final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            // 显示toast
            @Override
            public void run() {
                // One toast is reused and only its text is replaced, so repeated messages update
                // it instead of queueing more toasts.
                if (mToast == null) {
                    mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                }
                mToast.setText(text);
                mToast.show();
            }
        });
    }

    public void getpaylist(JSONArray list) {
        // The array is sized to the JSON list; an entry that getString rejects leaves null at that
        // index.
        paylist = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            try {
                String optString = list.getString(i);
                Log.e("pzc", "str==========================" + optString);
                paylist[i] = optString;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void getpaytypelist(JSONArray list) {
        // Filled the same way as paylist, with the same null-on-error behaviour per entry.
        paytypelist = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            try {
                String optString = list.getString(i);
                Log.e("pzc", "str==========================" + optString);
                paytypelist[i] = optString;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void Buy(String jsondata, final Context context) {
        Log.e("pzc", "开始购买==========================" + jsondata);
        try {
            JSONObject obj = new JSONObject(jsondata);
            // The path is appended directly to this value, so it must hold the scheme and host
            // without a trailing slash.
            payIp = obj.getString("ip");// 下单地址
            getpaylist(obj.getJSONArray("paylist"));// 支付列表
            getpaytypelist(obj.getJSONArray("paytypelist"));
            JSONObject jsonObject = new JSONObject();
            // 支付金额乘100转换为整数
            BigDecimal money = new BigDecimal(obj.getString("money"));
            // Converts the amount to whole hundredths and truncates the rest, e.g. "12.345"
            // becomes 1234.5 and then 1234, and "0.019" becomes 1.
            int moneyFen = money.multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_DOWN).intValue();
            jsonObject.put("productName", obj.getString("t"));
            jsonObject.put("t", obj.getString("t"));
            jsonObject.put("money", moneyFen);
            jsonObject.put("uid", obj.getString("uid"));
            jsonObject.put("fangka", obj.getString("fangka"));
            // The uid is sent both inside the encrypted payload and as a plain query parameter.
            String url = getUrl(jsonObject.toString(), payIp + "/jtpay/getBusinessInformation", obj.getString("uid"));
            pName = obj.getString("t");
            // price keeps the original string, not the converted amount, because ProductActivity
            // shows it as entered.
            price = obj.getString("money");
            // Shown only after every required input key has been read, so a missing key ends in
            // the catch below with no dialog and no request.
            mProgressDialog = ProgressDialog
                    .show(context, "", "获取订单信息...", false, true,
                            null);
            getCall(NjsHello.TAG, url, new PayCallback() {
                @Override
                public void onSuccess(Call call, Response response) throws IOException {
                    // Closed first, so the dialog goes away whatever the body holds.
                    dismiss();

                    if (response.body().toString() != null) {
                        // The body can be read only once, so it is kept in a local.
                        String body = response.body().string();

                        if (response.isSuccessful()) {
                            try {
                                JSONObject result = new JSONObject(body);
                                // Only flag "1" opens the product screen; any other flag, a
                                // non-2xx status or unparsable JSON ends silently.
                                if ("1".equals(result.getString("flag"))) {
                                    startActivity((Activity) context, result.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    dismiss();

                    // Reached only on transport errors such as a timeout; showToast needs context
                    // to be an Activity.
                    showToast("获取支付信息失败", context);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * onSuccess is called for any HTTP response and onFailure only when the request itself fails.
     */
    public interface PayCallback {
        /**
         * 下单成功
         *
         * @param call
         * @param response
         */
        void onSuccess(Call call, Response response) throws IOException;

        /**
         * 下单失败
         */
        void onFailure();
    }
}
