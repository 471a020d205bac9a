// Stand-in for the payment SDK's order parameters (sdk.pay, a billing service no registry serves).
package sdk.pay.model;

public class TokenParam {
    private String p1_merchant;
    private String p2_order;
    private String p3_money;
    private String p4_returnurl;
    private String p5_noticeurl;
    private String p6_custom;
    private String p8_sign;
    private String p10_paytype;

    public void setP1_merchant(String p1_merchant) {
        this.p1_merchant = p1_merchant;
    }

    public void setP2_order(String p2_order) {
        this.p2_order = p2_order;
    }

    public void setP3_money(String p3_money) {
        this.p3_money = p3_money;
    }

    public void setP4_returnurl(String p4_returnurl) {
        this.p4_returnurl = p4_returnurl;
    }

    public void setP5_noticeurl(String p5_noticeurl) {
        this.p5_noticeurl = p5_noticeurl;
    }

    public void setP6_custom(String p6_custom) {
        this.p6_custom = p6_custom;
    }

    public void setP8_sign(String p8_sign) {
        this.p8_sign = p8_sign;
    }

    public void setP10_paytype(String p10_paytype) {
        this.p10_paytype = p10_paytype;
    }
}
