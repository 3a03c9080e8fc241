/*
 * flag and result are plain strings that are null when absent. result is passed on as-is, with no
 * parsing here.
 */
package pep.com.pepep.bean;

/**
 * alipay、wxpay 下单（dopay）的返回；result 是给支付 SDK 的文本
 */
public class MyPay {
    private String flag;
    private String result;

    public String getFlag() {
        return flag;
    }

    public String getResult() {
        return result;
    }
}
