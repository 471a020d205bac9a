// Stand-in for the payment SDK's callback (sdk.pay, a billing service no registry serves).
package sdk.pay.listener;

public interface PayUtilCallBack {
    void onPayException(String msg);
}
