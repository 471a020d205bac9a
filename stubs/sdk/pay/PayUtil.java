// Stand-in for the payment SDK (sdk.pay), a billing service no registry serves:
// it makes no payment and no network call, and answers every order unpaid.
package sdk.pay;

import android.app.Activity;

import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.TokenParam;

public class PayUtil {
    private final PayUtilCallBack callBack;

    public PayUtil(Activity activity, String apiurl, PayUtilCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPayParam(String merchant) {
    }

    public void pay(TokenParam param) {
        callBack.onPayException("unpaid: the payment SDK is a stand-in");
    }
}
