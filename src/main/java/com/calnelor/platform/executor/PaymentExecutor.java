/*
 * Starts a payment through MiCommplatform.miUniPay and receives its result in finishPayProcess as
 * the OnPayProcessListener. The order id from thirdPay is kept in mOrderId so that the success
 * callback can return it. Each reported outcome goes to the inherited mListener on the UI thread
 * via PlatformSdk.runOnUiThread.
 */
package com.calnelor.platform.executor;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.PlatformSdkListener;
import com.calnelor.platform.common.SystemUtils;

import java.util.Map;

public class PaymentExecutor extends PaymentInterface implements OnPayProcessListener {


    @Override
    public void thirdPay(Map<String, String> map, PlatformSdkListener listener) {
        // finishPayProcess reads mOrderId later, so thirdPay must run first.
        mOrderId = map.get("trade_code");
        String price = map.get(ARG_PRODUCT_PRICE);
        // A null price throws NullPointerException here; the exact text "0.01" is charged as 1.
        if (price.equals("0.01")) {
            price = "1.00";
        }
        // The cast truncates toward zero: "12.50" gives 12 and "0.50" gives 0.
        int productPrice = (int) Double.valueOf(price).doubleValue();
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(mOrderId);
        miBuyInfo.setCpUserInfo("示例公司");
        miBuyInfo.setAmount(productPrice);
        MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo, this);
    }

    @Override
    public void finishPayProcess(int errCode) {
        // Result code 0 maps to 200 with the order id, -18004 to 202, and any code not listed to
        // 201.
        switch (errCode) {
            case 0:
                PlatformSdk.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onCallBack(200, mOrderId);
                    }
                });


                break;
            // 支付取消
            case -18004:
                PlatformSdk.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onCallBack(202, "支付取消");

                    }
                });
                break;
            //支付确认中
            case -18006:
                SystemUtils.showAllLog("正在支付");
                // For this code it only logs; the listener receives nothing.
                return;
            default:
                PlatformSdk.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onCallBack(201, "支付失败");
                    }
                });
                break;
        }
    }

    @Override
    public String parseObject(String param) {
        return null;
    }
}
