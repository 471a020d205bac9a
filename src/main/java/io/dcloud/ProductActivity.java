/*
 * Shows the product name and price, shows a payment button for each method in NjsHello.paylist,
 * and hands order details to the PayUtil SDK when a button is pressed. The order details come from
 * the "extra_data" extra, decrypted with the same key scheme NjsHello.getUrl uses. The screen
 * relies on NjsHello.Buy having filled its static fields before launch. isStartPay records that a
 * payment was started, so that returning to this screen shows a notice whose only button closes
 * it.
 */
package io.dcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.dcloud.JYD.R;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.PayUtil;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.TokenParam;

public class ProductActivity extends Activity {

    private PayUtil mPayUtil;

    /**
     * Stays null if the extra cannot be parsed or decrypted.
     */
    private JSONObject payInfo = null;

    private TextView tvProductPrice;
    private TextView tvProductName;

    private Button zfb;

    private Button wx;

    private Toast mToast;

    private String apiurl = "http://eee.hft-pay.cn";

    /**
     * A single instance is reused, and each press overwrites every field that payCommit sets.
     */
    private TokenParam tokenParam = new TokenParam();

    protected Dialog mProgressDialog;

    /**
     * Set after a payment request is sent and cleared by onResume, so the notice shows once per
     * payment attempt.
     */
    private boolean isStartPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        String data = getIntent().getStringExtra("extra_data");
        Log.e("pzc", "data1===========" + data);
        zfb = findViewById(R.id.btn_zfb_submit);
        // Both buttons start hidden and become visible only if an exact matching label is in
        // NjsHello.paylist.
        zfb.setVisibility(View.INVISIBLE);
        wx = findViewById(R.id.btn_wx_submit);
        wx.setVisibility(View.INVISIBLE);


        for (int i = 0; i < NjsHello.paylist.length; i++) {
            if (NjsHello.paylist[i].equals("支付宝")) {
                zfb.setVisibility(View.VISIBLE);
            }
            if (NjsHello.paylist[i].equals("微信")) {
                wx.setVisibility(View.VISIBLE);
            }
        }

        try {
            JSONObject result = new JSONObject(data);
            String msg = result.getString("msg");
            String nonce = result.getString("nonce");
            // The reply has three layers: outer JSON with msg and nonce, the decrypted JSON, and a
            // businessInfo string that is itself JSON.
            String decrypted = PayDESUtil.decode("abcdefg" + nonce, msg);
            JSONObject jsonObject = new JSONObject(decrypted);
            String businessInfo = jsonObject.getString("businessInfo");
            payInfo = new JSONObject(businessInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initViews();
        initData();
        isStartPay = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the progress dialog when another screen, such as the payment UI, comes to the
        // front.
        dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("pzc", "onResume: " + isStartPay);
        // The flag is cleared before the notice is shown, so a later resume without a new payment
        // shows nothing.
        if (isStartPay) {
            isStartPay = false;
            showTip();
        }
    }

    private void initViews() {
        tvProductPrice = findViewById(R.id.product_price);
        tvProductName = findViewById(R.id.product_name);
    }

    private void initData() {
        tvProductPrice.setText("商品价格:" + NjsHello.price);
        tvProductName.setText("商品名称:" + NjsHello.pName);
    }

    public void cancle(View v) {
        finish();
    }

    public void payCommit(View v) {
        // The button's tag must be a String, or this cast fails; its value becomes p10_paytype.
        String type = (String) v.getTag();
        // 初始化对象
        Log.e("pzc", "apiurl===========" + apiurl);
        // A new PayUtil is created on every press; its exception callback only closes the progress
        // dialog.
        mPayUtil = new PayUtil(this, apiurl, new PayUtilCallBack() {
            @Override
            public void onPayException(String msg) {
                dismiss();
            }
        });
        Log.e("pzc", "apiurl===========" + apiurl);
        Log.e("pzc", "type===========" + type);
        Log.e("pzc", "payInfo===========" + payInfo);
        // 设置商家ID
        try {
            mPayUtil.setPayParam(payInfo.getString("p1_merchant"));
            //显示进度条
            mProgressDialog = ProgressDialog
                    .show(this, "", getString(R.string.pay_info), false, true,
                            null);
            //禁用返回键
            mProgressDialog.setCancelable(false);
            // 支付对象
            // 商户Id
            tokenParam.setP1_merchant(payInfo.getString("p1_merchant"));
            // 订单号
            tokenParam.setP2_order(payInfo.getString("p2_order"));
            // 商品价格
            if (TextUtils.isEmpty(tvProductPrice.getText().toString())) {
                showToast(getString(R.string.money_null_tip));
                return;
            }
            // The amount sent comes from the server payload, not from NjsHello.price.
            tokenParam.setP3_money(payInfo.getString("p3_money"));

            // 页面同步返回路径
            tokenParam.setP4_returnurl(payInfo.getString("p4_returnurl"));
            // 页面异步返回路径
            tokenParam.setP5_noticeurl(payInfo.getString("p5_noticeurl"));
            // 透传信息
            tokenParam.setP6_custom(payInfo.getString("p6_custom"));
            // 校验加密串
            tokenParam.setP8_sign(payInfo.getString("p8_sign"));
            // 支付渠道，取自按钮的tag
            tokenParam.setP10_paytype(type);
            // 发起支付请求
            mPayUtil.pay(tokenParam);
            // Reached only after pay returns without a JSONException, so a missing key leaves the
            // flag false and no notice appears.
            isStartPay = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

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
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            // 显示toast
            @Override
            public void run() {
                // One toast is reused and only its text changes, so repeated messages do not
                // queue.
                if (mToast == null) {
                    mToast = Toast.makeText(ProductActivity.this, "",
                            Toast.LENGTH_SHORT);
                }
                mToast.setText(text);
                mToast.show();
            }
        });
    }

    /**
     * The notice cannot be cancelled with back; its only button closes this activity.
     */
    public void showTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("如果您已完成支付，支付商品会在两分钟后自动到账，请注意查收。如没到账请联系管理员。");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProductActivity.this.finish();
            }
        });
        builder.show();
    }
}
