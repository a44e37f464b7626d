/*
 * Base for a channel's payment flow, reached through a lazily fetched singleton. payForProduct
 * packs the game's order fields into a map under the ARG_ keys. Unless a subclass turns off server
 * data, it first requests a server order through RequestOrderAction while a progress dialog shows.
 * PayCallback then records the trade code and hands the order to the subclass's thirdPay. Results
 * and final failures go to the one listener set through setListener, and a timed-out order request
 * is retried once, tracked by mAliYunFlag.
 */
package com.calnelor.platform;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calnelor.platform.action.BaseAction;
import com.calnelor.platform.action.HttpAction;
import com.calnelor.platform.action.PlatformObserver;
import com.calnelor.platform.action.RequestOrderAction;
import com.calnelor.platform.common.SdkBaseInfo;
import com.calnelor.platform.common.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PaymentInterface {
    // 角色Id
    public static final String ARG_ROLE_ID = "role_id";

    // 角色名称
    public static final String ARG_ROLE_NAME = "role_name";

    // ServerId
    public static final String ARG_SERVER_ID = "server_id";

    // Vip等级
    public static final String ARG_ROLE_VIP = "role_vip";

    // 角色等级
    public static final String ARG_ROLE_GRADE = "role_grade";

    // 角色帮派
    public static final String ARG_ROLE_PARTY = "role_party";
    // 商品id
    public static final String ARG_PRODUCT_ID = "product_id";

    // 商品名称
    public static final String ARG_PRODUCT_NAME = "product_name";

    // 计费点
    public static final String ARG_PRODUCT_PRICE = "product_price";

    // 购买数量
    public static final String ARG_PRODUCT_COUNT = "product_count";

    // 额外的扩展消息
    public static final String ARG_EXT = "ext";

    // 角色游戏币余额
    public static final String ARG_ROLE_BALANCE = "role_balance";

    // 回调地址
    public static final String ARG_NOTIFY_URL = "notify_url";

    // 游戏服务器订单号
    public static final String ARG_CP_ORDER_ID = "order_id";

    /**
     * Meta-data key that selects who receives payment notifications. init reads its value, "1" for
     * channel mode (the default) or "2" for game mode.
     */
    public static final String CALL_BACK_URL_MODE = "callback_url_mode";

    public static final String CALL_BACK_URL_MODE_SELF = "1";

    public static final String CALL_BACK_URL_MODE_GAME = "2";
    // 传入的网络请求参数
    protected Map<String, String> mOrders;
    // 执行请求的Act
    protected Activity mActivity;
    // 回调监听
    protected PlatformSdkListener mListener;
    // 订单id
    protected String mOrderId;
    // 自定义字段
    protected String mExtContent;

    /**
     * Filled through setAliYunIps by PlatformSdk's address lookup when the reply's type is "pay".
     * This class only stores and returns it.
     */
    protected List<String> mAliYunIps;
    /**
     * Marks that a timed-out order request has already been resent; init and a final failure set
     * it back to false.
     */
    protected boolean mAliYunFlag;

    /**
     * Cached singleton that every static accessor reuses once it is set.
     */
    protected static PaymentInterface mPaymentInterface;

    // 回调地址模式，游戏cp设定
    protected String mCallBackUrlMode;

    /**
     * 添加sdk支付回调接口监听
     *
     * @param listener
     */
    public static void setListener(PlatformSdkListener listener) {
        // Goes through getInstance, so the first call creates the payment executor if needed.
        getInstance().mListener = listener;
    }

    public static PlatformSdkListener getListener() {
        return getInstance().mListener;
    }

    public static PaymentInterface getInstance() {
        if (mPaymentInterface == null) {
            // PlatformManager decides which subclass is used. The result is cached, and a null
            // result is looked up again on the next call.
            mPaymentInterface = PlatformManager.findPaymentExecutor();
        }
        return mPaymentInterface;
    }

    public void init(Activity activity) {
        mActivity = activity;
        // Resets the retry marker, so a new activity starts with one timeout retry available.
        mAliYunFlag = false;
        // 默认渠道模式
        mCallBackUrlMode = CALL_BACK_URL_MODE_SELF;
        String callBackMode = SystemUtils.getMetaData(activity, CALL_BACK_URL_MODE);
        // Only the exact value "2" selects game mode; a missing, empty or any other value keeps
        // "1".
        if (!TextUtils.isEmpty(callBackMode) && callBackMode.equals(CALL_BACK_URL_MODE_GAME)) {
            mCallBackUrlMode = CALL_BACK_URL_MODE_GAME;
        }
    }


    /**
     * Puts each argument under its ARG_ key and passes the map to the map-based overload. The VIP,
     * party and callback-mode keys are not set.
     */
    public void payForProduct(String cpOrderId, String productId,
                              String productName, String price, String productCount,
                              String roleId, String roleName, String roleGrade, String roleBalance,
                              String serverId, String notifyUrl, String ext) {
        Map<String, String> cpInfo = new HashMap<String, String>();
        cpInfo.put(ARG_CP_ORDER_ID, cpOrderId);
        cpInfo.put(ARG_PRODUCT_ID, productId);
        cpInfo.put(ARG_PRODUCT_NAME, productName);
        cpInfo.put(ARG_PRODUCT_PRICE, price);
        cpInfo.put(ARG_PRODUCT_COUNT, productCount);
        cpInfo.put(ARG_ROLE_ID, roleId);
        cpInfo.put(ARG_ROLE_NAME, roleName);
        cpInfo.put(ARG_ROLE_GRADE, roleGrade);
        cpInfo.put(ARG_ROLE_BALANCE, roleBalance);
        cpInfo.put(ARG_SERVER_ID, serverId);
        cpInfo.put(ARG_NOTIFY_URL, notifyUrl);
        cpInfo.put(ARG_EXT, ext);
        payForProduct(cpInfo);
    }

    public void payForProduct(final Map<String, String> orders) {
        // Kept so the timeout retry in PayCallback can resend the latest order map.
        mOrders = orders;
        if (!isUseServerData()) {
            // Without server data, the subclass pays at once with a listener whose onCallBack does
            // nothing. No progress dialog is shown and mOrderId is not set on this path.
            thirdPay(orders, new PlatformSdkListener() {
                @Override
                public void onCallBack(int code, String message) {

                }
            });
        } else {
            // The progress dialog opened here stays up until PayCallback succeeds or fails for the
            // last time.
            PlatformSdk.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlatformSdk.getInstance().showProgress();
                    RequestOrderAction action = new RequestOrderAction(mActivity);
                    action.putCustomData(orders);
                    action.addObserver(new PayCallback(action, orders));
                    action.beginDoRequest();
                }
            });
        }
    }

    public abstract String parseObject(String params);

    /**
     * Subclasses return false to skip the server order request and go straight to thirdPay.
     */
    protected boolean isUseServerData() {
        return true;
    }

    public Object getExt() {
        return null;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getExtContent() {
        return mExtContent;
    }

    public void setExtContent(String extContent) {
        this.mExtContent = extContent;
    }

    public List<String> getAliYunIps() {
        return mAliYunIps;
    }

    public void setAliYunIps(List<String> aliYunIps) {
        this.mAliYunIps = aliYunIps;
    }

    public boolean isAliYunFlag() {
        return mAliYunFlag;
    }

    public abstract void thirdPay(Map<String, String> orders, PlatformSdkListener listener);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 检查是否有遗漏订单
     */
    public void checkMissOrder() {

    }

    /**
     * 回调地址组装
     *
     * @return callbackHeaderUrl
     */
    protected String notifySelfCallBackUrl() {
        // Builds the notification address from the SDK app id, config id and channel id as path
        // segments; ids A, B and C give an address ending in /A/B/C. The release base is chosen
        // only when getEnv equals RELEASE, which PlatformSdk uses as the default when no
        // environment is configured. Any other value selects the test base.
        String sdkAppId = SdkBaseInfo.getSdkAppId();
        String sdkConfig = SdkBaseInfo.getConfigId();
        String channelId = PlatformSdk.getInstance().getPlatformId();
        if (PlatformSdk.getInstance().getEnv().equals(PlatformSdk.RELEASE)) {
            return "https://pay.vendor.example/pay/anySdkNotify/" + sdkAppId + "/" + sdkConfig + "/" + channelId;
        } else {
            return "http://paytest.vendor.example/pay/anySdkNotify/" + sdkAppId + "/" + sdkConfig + "/" + channelId;
        }
    }

    public String getCallBackUrlMode() {
        return mCallBackUrlMode;
    }

    public void setCallBackUrlMode(String callBackUrlMode) {
        this.mCallBackUrlMode = callBackUrlMode;
    }

    public void release() {

    }

    /**
     * Observes one order request and also acts as the listener passed to thirdPay, so payment
     * results and request failures both reach mListener through this object.
     */
    class PayCallback extends PlatformObserver implements
            PlatformSdkListener {
        private Map<String, String> orders;

        public PayCallback(BaseAction action, Map<String, String> orders) {
            super(action);
            this.orders = orders;
        }

        @Override
        public void onCallBack(int code, String message) {
            mListener.onCallBack(code, message);
        }

        @Override
        public void onSuccess(Object object) {
            PlatformSdk.getInstance().dismissProgress();
            // The trade code is read from the same map sent with the request, and it becomes what
            // getOrderId returns.
            mOrderId = orders.get("trade_code");
            // 调用第三方
            thirdPay(orders, this);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // 错误码600时重试一次请求
            if (errorCode == HttpAction.ERROR_CODE_TIME_OUT && !mAliYunFlag) {
                // The marker is set before resending, so a second timeout falls into the else
                // branch. The retry leaves the progress dialog open and resends mOrders, the
                // latest map passed to payForProduct.
                mAliYunFlag = true;
                RequestOrderAction action = new RequestOrderAction(mActivity);
                action.putCustomData(mOrders);
                action.addObserver(new PayCallback(action, mOrders));
                action.beginDoRequest();
            } else {
                // Any other failure, or a timeout after the retry, closes the dialog, clears the
                // marker and reports code 201. The message is the original code and message joined
                // by "|", so 500 and "busy" give "500|busy".
                PlatformSdk.getInstance().dismissProgress();
                mAliYunFlag = false;
                mListener.onCallBack(201, errorCode + "|" + errorMsg);
            }
        }

    }
}
