/*
 * Wraps the app's account, payment and upgrade calls to one backend. Each method fills a request
 * bean with device fields (brand, model, channel, uuid, version) and cached account values,
 * serializes it with Gson and posts it through OkHttpClientManager. Login state lives in ACache
 * under the KEY_ constants; getAccountInfo, updateAccountId and cancelLogin read and rewrite it,
 * and a token-invalid error code clears it and opens LoginActivity. A purchase runs openPayDialog,
 * then toCreatePay and getPayChannel, then toCreateAndPay, toSubmitOrder and weChatPay or aliPay,
 * and aliPay then polls checkPayResult. Most posts go through the blocking postReturnResultObject,
 * so callers here run them on worker threads and return through runOnUiThread for UI work.
 */
package com.meldavan.zoulujibuqi.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.StepApp;
import com.meldavan.zoulujibuqi.activity.LoginActivity;
import com.meldavan.zoulujibuqi.activity.UpgradeActivity;
import com.meldavan.zoulujibuqi.net.bean.AccountInfoRequest;
import com.meldavan.zoulujibuqi.net.bean.AccountInfoResult;
import com.meldavan.zoulujibuqi.net.bean.AddFeedbackRequest;
import com.meldavan.zoulujibuqi.net.bean.AddFeedbackResult;
import com.meldavan.zoulujibuqi.net.bean.AppBaseRequest;
import com.meldavan.zoulujibuqi.net.bean.AppBaseResult;
import com.meldavan.zoulujibuqi.net.bean.CancelAccountResult;
import com.meldavan.zoulujibuqi.net.bean.LoginRequest;
import com.meldavan.zoulujibuqi.net.bean.OrderProductRequest;
import com.meldavan.zoulujibuqi.net.bean.OrderProductResult;
import com.meldavan.zoulujibuqi.net.bean.PayChannelRequest;
import com.meldavan.zoulujibuqi.net.bean.PayChannelResult;
import com.meldavan.zoulujibuqi.net.bean.PayCreateRequest;
import com.meldavan.zoulujibuqi.net.bean.PayCreateResult;
import com.meldavan.zoulujibuqi.net.bean.PayOrderRequest;
import com.meldavan.zoulujibuqi.net.bean.PayOrderResult;
import com.meldavan.zoulujibuqi.net.bean.SubmitOrderRequest;
import com.meldavan.zoulujibuqi.net.bean.SubmitOrderResult;
import com.meldavan.zoulujibuqi.net.bean.TokenRequst;
import com.meldavan.zoulujibuqi.net.bean.TokenResult;
import com.meldavan.zoulujibuqi.net.bean.VericodeRequest;
import com.meldavan.zoulujibuqi.utils.ACache;
import com.meldavan.zoulujibuqi.utils.AppUtils;
import com.meldavan.zoulujibuqi.utils.BatchAsyncTask;
import com.meldavan.zoulujibuqi.utils.DeviceIdUtil;
import com.meldavan.zoulujibuqi.utils.IsNetwork;
import com.meldavan.zoulujibuqi.utils.LogUtils;
import com.meldavan.zoulujibuqi.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lx.com.lxdialog.PayDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the WX_ fields and public flags are shared by every caller in the
 * process.
 */
public class AccountUtils {

    /**
     * 正式服务器
     */
    public static final String HOST_URL = System.getProperty("stepapp.host", "https://api.stepapp.example/");
    /**
     * The host is read from the stepapp.host system property, falling back to the built-in
     * default. Both path prefixes are computed once at class load, so changing the property later
     * has no effect on them.
     */
    public static final String BASE_URL_PATH = HOST_URL + "standard/account/";
    public static final String ORDER_URL_PATH = HOST_URL + "standard/order/";

    public static final String APP_DEVICE_TYPE = "ANDROID";
    /**
     * Sent as appName in every request bean here. Together with APK_INSTALL_CHANEL as channel and
     * APP_DEVICE_TYPE as deviceType, it identifies the client build to the server.
     */
    public static final String APP_NAME_CHANEL = "ZOULUJIBUQI_MELDAVAN";
    public static final String APK_INSTALL_CHANEL = "BAIDU";
    /**
     * Written by weChatPay on each WeChat payment, so they hold the app id and order id of the
     * most recent one, and they stay empty until then.
     */
    public static String WX_APP_ID = "";
    public static String WX_ORDER_ID = "";

    public static boolean isChecking;
    public static boolean needRefreshLoginInfo;
    public static boolean needRefreshVipInfo;

    /**
     * Matched with contains against the server's errorCode, so a code that merely includes 9990 or
     * 9991 takes the same branch. 9990 triggers one account-id refresh and retry in
     * getAccountInfo; 9991 clears the login and opens LoginActivity.
     */
    public static final String ERROR_CODE_ACCOUNT_ID_INVALID = "9990";
    public static final String ERROR_CODE_TOKEN_INVALID = "9991";

    /**
     * Paths containing a slash are taken as host-relative and bare names as account endpoints. For
     * example, "login" becomes HOST_URL + "standard/account/login", while "standard/order/create"
     * becomes HOST_URL + "standard/order/create". url must be non-null.
     */
    public static String getUrl(String url) {
        if(url.contains("/")){
            return HOST_URL + url;
        }
        return BASE_URL_PATH + url;
    }

    /**
     * 3600 * 24 * 60 = 5,184,000, the number of seconds in 60 days.
     */
    public static final int SAVE_TIME_TOKEN = 3600 * 24 * 60;

    /**
     * Keys into ACache. cancelLogin blanks KEY_ACCOUNT_INFO_JSON, KEY_ACCOUNT_ID and KEY_TOKEN but
     * keeps KEY_MOBILE and KEY_HEAD_IMG.
     */
    public static final String KEY_MOBILE = "KEY_MOBILE";
    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_VERI_CODE = "KEY_VERI_CODE";
    public static final String KEY_ACCOUNT_ID = "KEY_ACCOUNT_ID";
    public static final String KEY_ACCOUNT_INFO_JSON = "KEY_ACCOUNT_INFO_JSON";
    public static final String KEY_HEAD_IMG = "KEY_HEAD_IMG";

    /**
     * 登录请求
     *
     * @param context     上下文
     * @param mobile      手机号
     * @param verifyCode  验证码
     * @param resultCallback 回调
     * @return 始终为false
     */
    public static boolean toLogin(Context context, String mobile, String verifyCode, OkHttpClientManager.ResultCallback resultCallback) {
        // TextUtils.isEmpty(null) is true, so this reduces to a check on verifyCode alone: no
        // request is sent without a code. The login result arrives only through resultCallback,
        // since the method returns false either way.
        if (TextUtils.isEmpty(verifyCode) && TextUtils.isEmpty(null)) {
            return false;
        }
        LoginRequest requestObject = new LoginRequest();
        // The request carries no account id; the device uuid and the mobile with its code are what
        // the server receives to identify the user.
        requestObject.setAccountId(null);
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setChannel(APK_INSTALL_CHANEL);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setDeviceType(APP_DEVICE_TYPE);
        requestObject.setMobile(mobile);
        String deviceid = DeviceIdUtil.getUUID32(context);
        LogUtils.d("toLogin deviceId:" + deviceid);
        requestObject.setUuid(deviceid);
        requestObject.setVerifyCode(verifyCode);
        requestObject.setVersion(AppUtils.getVersionName(context));

        String json = new Gson().toJson(requestObject);
        // Asynchronous, unlike the post calls elsewhere here, so this method returns before the
        // server answers.
        OkHttpClientManager.postAsyn(getUrl("login"),resultCallback,json);
        return false;
    }

    /**
     * Generic asynchronous post: the bean becomes JSON via Gson and urlPath is resolved by getUrl,
     * so bare names go to the account path.
     */
    public static void toPost(String urlPath, Object requestObject, OkHttpClientManager.ResultCallback resultCallback) {
        String json = new Gson().toJson(requestObject);
        OkHttpClientManager.postAsyn(getUrl(urlPath),resultCallback,json);
    }

    /**
     * Blocking post that reports the cached token. Its only output is the logged body, and an
     * IOException is printed and swallowed. The cached mobile number fills the accountId field
     * here.
     */
    public static void postToken(Context context) {
        TokenRequst requestObject = new TokenRequst();
        requestObject.setAccountId(ACache.get(context).getAsString(KEY_MOBILE));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setHeadImg(ACache.get(context).getAsString(KEY_HEAD_IMG));
        requestObject.setToken(ACache.get(context).getAsString(KEY_TOKEN));
        requestObject.setUuid(DeviceIdUtil.getUUID32(context));
        requestObject.setVersion(AppUtils.getVersionName(context));

        String json = new Gson().toJson(requestObject);
        try {
            Response result = OkHttpClientManager.post(getUrl("postToken"), json);
            LogUtils.d("postToken:" + result.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience form that allows one account-id refresh and retry.
     */
    public static boolean getAccountInfo(Context context){
        return getAccountInfo(context,true);
    }

    /**
     * Refreshes the cached account info with a blocking post; checkLoginInfo runs it on a new
     * thread. On success the whole result is stored as JSON under KEY_ACCOUNT_INFO_JSON, which
     * getAccountInfoResult and isVipAccount later read without the network.
     */
    public static boolean getAccountInfo(final Context context,final boolean canRetry){
        AccountInfoRequest requestObject = new AccountInfoRequest();
        requestObject.setAccountId(getAccountId(context));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setChannel(APK_INSTALL_CHANEL);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setDeviceType(APP_DEVICE_TYPE);
        requestObject.setHeadImg(ACache.get(context).getAsString(KEY_HEAD_IMG));
        requestObject.setUuid(DeviceIdUtil.getUUID32(context));
        requestObject.setVersion(AppUtils.getVersionName(context));

        LogUtils.d("getAccountInfo requestObject:"+requestObject);
        AccountInfoResult accountInfoResult = (AccountInfoResult) postReturnResultObject("getAccountInfo", requestObject, AccountInfoResult.class);
        LogUtils.d("getAccountInfo accountInfoResult:"+accountInfoResult);
        if (accountInfoResult != null && accountInfoResult.getSuccess()) {
            ACache.get(context).put(KEY_ACCOUNT_INFO_JSON, new Gson().toJson(accountInfoResult));
            return true;
        }
        // With a 9990 code and canRetry true, updateAccountId fetches a fresh id and the lookup
        // repeats once with canRetry false, so the recursion is at most two levels deep. The
        // retry's outcome is not passed on: this call still returns false even when the retry
        // cached new info.
        if(accountInfoResult!=null && !TextUtils.isEmpty(accountInfoResult.getErrorCode())){
            if(accountInfoResult.getErrorCode().contains(ERROR_CODE_ACCOUNT_ID_INVALID)){
                LogUtils.d("getAccountInfo "+ERROR_CODE_ACCOUNT_ID_INVALID+" ："+canRetry);
                if(canRetry){
                    if(updateAccountId(context)){
                        getAccountInfo(context,false);
                    }
                }
            }else if(accountInfoResult.getErrorCode().contains(ERROR_CODE_TOKEN_INVALID)){
                // A 9991 code wipes the stored login and starts LoginActivity, on whatever thread
                // the caller is using.
                LogUtils.d("getAccountInfo "+ERROR_CODE_TOKEN_INVALID);
                checkToLoginActivity(context);
            }
        }

        return false;
    }

    /**
     * Logs out locally by writing empty strings rather than removing entries. getAccountInfoResult
     * then parses an empty string, which Gson turns into null.
     */
    public static void cancelLogin(Context context){
        ACache.get(context).put(KEY_ACCOUNT_INFO_JSON, "");
        ACache.get(context).put(KEY_ACCOUNT_ID, "");
        ACache.get(context).put(KEY_TOKEN, "");
    }

    /**
     * Clears the local login before navigating, so the login screen starts from a blank state.
     * FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing LoginActivity in the task.
     */
    public static void checkToLoginActivity(Context context){
        cancelLogin(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 更新用户登录凭证
     * @param context 上下文
     * @return 成功或失败
     */
    public static boolean updateAccountId(final Context context){
        // Sends the current account id, with the cached mobile and token, to getNewAccountId. On
        // success the returned string replaces KEY_ACCOUNT_ID. A 9991 reply clears the login and
        // opens LoginActivity; every other failure, including a null response after an
        // IOException, just returns false.
        TokenRequst requestObject = new TokenRequst();
        requestObject.setAccountId(getAccountId(context));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setChannel(APK_INSTALL_CHANEL);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setDeviceType(APP_DEVICE_TYPE);
        requestObject.setHeadImg(ACache.get(context).getAsString(KEY_HEAD_IMG));
        requestObject.setMobile(ACache.get(context).getAsString(KEY_MOBILE));
        requestObject.setToken(ACache.get(context).getAsString(KEY_TOKEN));
        requestObject.setUuid(DeviceIdUtil.getUUID32(context));
        requestObject.setVersion(AppUtils.getVersionName(context));

        LogUtils.d("updateAccountId tokenRequst:"+requestObject.toString());
        TokenResult tokenResult = (TokenResult) postReturnResultObject("getNewAccountId", requestObject, TokenResult.class);
        LogUtils.d("updateAccountId tokenResult:"+tokenResult);
        if (tokenResult != null && tokenResult.getSuccess()) {
            ACache.get(context).put(KEY_ACCOUNT_ID, tokenResult.getResult());
            return true;
        }else if(tokenResult != null && !TextUtils.isEmpty(tokenResult.getErrorCode())
                && tokenResult.getErrorCode().contains(ERROR_CODE_TOKEN_INVALID)){
            LogUtils.d("getAccountInfo "+ERROR_CODE_TOKEN_INVALID);
            checkToLoginActivity(context);
        }
        return false;
    }

    /**
     * Shared source of the accountId field for most requests built here.
     */
    public static String getAccountId(Context context){
        return ACache.get(context).getAsString(KEY_ACCOUNT_ID);
    }

    /**
     * checkConnectNet is called for its side effects; its return value does not gate the rest.
     * When AppConfig reports a login, the account refresh runs on a new thread and the method
     * returns true at once, before that refresh ends. A context implementing UpdateListener then
     * gets onBack on that worker thread, whether or not the refresh worked. Otherwise it returns
     * false, first opening LoginActivity when toLoginIfNotLogined is set.
     */
    public static boolean checkLoginInfo(Context context,boolean toLoginIfNotLogined){
        IsNetwork.checkConnectNet(context);
        if (AppConfig.isLogined()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAccountInfo(context);
                    if(context instanceof UpdateListener){
                        ((UpdateListener)context).onBack();
                    }
                }
            }).start();
            return true;
        }
        if(toLoginIfNotLogined){
            checkToLoginActivity(context);
        }
        return false;
    }

    /**
     * Checks the login without redirecting to the login screen.
     */
    public static boolean checkLoginInfo(Context context){
        return checkLoginInfo(context,false);
    }

    /**
     * Blocking post-and-parse used by most calls here: it serializes requestObject, posts to
     * getUrl(url) and has Gson map the body onto className. An IOException yields null, so each
     * caller treats null as a failed call and casts any other result to the class it passed.
     */
    public static Object postReturnResultObject(String url, Object requestObject, Class className) {
        Response result;
        try {
            String json = new Gson().toJson(requestObject);
            result = OkHttpClientManager.post(getUrl(url), json);
            return new Gson().fromJson(result.body().string(), className);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the server to send a verification code to mobile and returns the raw response body for
     * the caller to parse. An IOException returns an empty string instead.
     */
    public static String getRegistLoginCode(String mobile) {
        Response result;
        try {
            VericodeRequest requestObject = new VericodeRequest();
            requestObject.setAppName(APP_NAME_CHANEL);
            requestObject.setMobile(mobile);
            String json = new Gson().toJson(requestObject);
            result = OkHttpClientManager.post(getUrl("sendVerifyCode"), json);
            return result.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads only the cache and never the network, so it reflects the last successful
     * getAccountInfo, or null after cancelLogin.
     */
    public static AccountInfoResult getAccountInfoResult(Context context) {
        return new Gson().fromJson(ACache.get(context).getAsString(KEY_ACCOUNT_INFO_JSON), AccountInfoResult.class);
    }

    /**
     * Reuses PayOrderRequest without an order id as the request body. The slashed path passes
     * through getUrl unchanged, giving the same URL as the account base path plus cancelAccount.
     * Returns the inner result on success, else null.
     */
    public static CancelAccountResult.Result cancelAccount(final Context context) {
        PayOrderRequest requestObject = new PayOrderRequest();
        requestObject.setAccountId(getAccountId(context));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setChannel(APK_INSTALL_CHANEL);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setDeviceType(APP_DEVICE_TYPE);
        requestObject.setHeadImg(ACache.get(context).getAsString(KEY_HEAD_IMG));
        requestObject.setUuid(DeviceIdUtil.getUUID32(context));
        requestObject.setVersion(AppUtils.getVersionName(context));

        CancelAccountResult cancelAccountResult = (CancelAccountResult) postReturnResultObject("standard/account/cancelAccount", requestObject, CancelAccountResult.class);
        LogUtils.d("cancelAccount:" + cancelAccountResult);
        if (cancelAccountResult != null && cancelAccountResult.getSuccess()) {
            return cancelAccountResult.getResult();
        }
        return null;
    }

    /**
     * Fetches the product list and returns only its first entry; an empty or failed list yields
     * null. When the server answers with success false, its errorMsg is shown as a toast, and that
     * step casts context to Activity, so this case needs an Activity context.
     */
    public static OrderProductResult.Result toCreatePay(final Context context){
        OrderProductRequest requestObject = new OrderProductRequest();
        requestObject.setAccountId(getAccountId(context));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setChannel(APK_INSTALL_CHANEL);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setDeviceType(APP_DEVICE_TYPE);
        requestObject.setHeadImg(ACache.get(context).getAsString(KEY_HEAD_IMG));
        requestObject.setUuid(DeviceIdUtil.getUUID32(context));
        requestObject.setVersion(AppUtils.getVersionName(context));
        final OrderProductResult orderProductResult = (OrderProductResult) postReturnResultObject("standard/product/productList", requestObject, OrderProductResult.class);
        LogUtils.d("toCreatePay orderProductResult:"+orderProductResult);

        if (orderProductResult != null && orderProductResult.getSuccess()) {
            List<OrderProductResult.Result> result = orderProductResult.getResult();
            if(result!=null && result.size()>0){
                return result.get(0);
            }
        }else if(orderProductResult!=null){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StepApp.showToast(orderProductResult.getErrorMsg());
                }
            });
        }
        return null;
    }

    /**
     * Returns the raw payment-channel response, which may be null after an IOException. Success
     * and list checks are left to the caller, as openPayDialog does them.
     */
    public static PayChannelResult getPayChannel(final Context context){
        PayChannelRequest requestObject = new PayChannelRequest();
        requestObject.setAccountId(getAccountId(context));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setChannel(APK_INSTALL_CHANEL);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setDeviceType(APP_DEVICE_TYPE);
        requestObject.setHeadImg(ACache.get(context).getAsString(KEY_HEAD_IMG));
        requestObject.setUuid(DeviceIdUtil.getUUID32(context));
        requestObject.setVersion(AppUtils.getVersionName(context));

        PayChannelResult resultC = (PayChannelResult) postReturnResultObject("standard/product/payChannel", requestObject, PayChannelResult.class);
        LogUtils.d("toSubmitOrder resultC:"+resultC);
        return resultC;
    }

    /**
     * First step of a purchase: creates an order for productId and, when the server returns a
     * non-empty order id, hands it to toSubmitOrder with the chosen channel. Any failure before
     * that returns false; otherwise toSubmitOrder's answer is returned.
     */
    public static boolean toCreateAndPay(final Context context,final String productId,final String payChannel){
        PayCreateRequest requestObject = new PayCreateRequest();
        requestObject.setAccountId(getAccountId(context));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setChannel(APK_INSTALL_CHANEL);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setDeviceType(APP_DEVICE_TYPE);
        requestObject.setHeadImg(ACache.get(context).getAsString(KEY_HEAD_IMG));
        requestObject.setProductId(productId);
        requestObject.setUuid(DeviceIdUtil.getUUID32(context));
        requestObject.setVersion(AppUtils.getVersionName(context));

        PayCreateResult payCreateResult = (PayCreateResult) postReturnResultObject("standard/order/create", requestObject, PayCreateResult.class);
        LogUtils.d("toCreateAndPay payCreateResult:"+payCreateResult);
        if(payCreateResult!=null && payCreateResult.getSuccess()){
            String orderId = payCreateResult.getResult();
            if(!TextUtils.isEmpty(orderId)){
                return toSubmitOrder(context, orderId,payChannel);
            }
        }
        return false;
    }

    /**
     * Submits the order for a payment channel and receives payInfo back. Only a null map, which
     * getPayInfoParams returns for empty payInfo, stops the flow at this point; each channel then
     * reads payInfo in its own format. payType must be "WECHAT_PAY" or "ALIPAY"; any other value
     * returns false.
     */
    public static boolean toSubmitOrder(final Context context, final String orderId,final String payType) {
        SubmitOrderRequest requestObject = new SubmitOrderRequest();
        requestObject.setAccountId(getAccountId(context));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setOrderId(orderId);
        requestObject.setPayChannel(payType);
        LogUtils.d("toSubmitOrder request:"+requestObject);

        SubmitOrderResult submitOrderResult = (SubmitOrderResult) postReturnResultObject("standard/order/submitOrder", requestObject, SubmitOrderResult.class);
        LogUtils.d("toSubmitOrder result:" + submitOrderResult);
        if (submitOrderResult == null || !submitOrderResult.getSuccess()) {
            return false;
        }
        if (submitOrderResult.getResult()==null) {
            return false;
        }


        LogUtils.d("toSubmitOrder payInfo:"+submitOrderResult.getResult().getPayInfo());
        Map<String, Object> data = getPayInfoParams(submitOrderResult.getResult().getPayInfo());

        if(data==null){
            return false;
        }
        LogUtils.d("pay type: "+payType);
        switch(payType){
            case "WECHAT_PAY":
                return weChatPay(context, orderId, submitOrderResult);
            case "ALIPAY":
                return aliPay(context, orderId, submitOrderResult);
        }
        return false;
    }

    /**
     * Launches the WeChat client with a PayReq built from payInfo, read as a JSON object with keys
     * appid, partnerid, packageValue, noncestr, timestamp, sign and prepayid. Returns true once
     * sendReq is called; the payment outcome is not checked here. The app id and order id remain
     * in WX_APP_ID and WX_ORDER_ID after return.
     */
    public static boolean weChatPay(Context context, String orderId, SubmitOrderResult submitOrderResult) {
        Intent intent = new Intent(context, WXPayEntryActivity.class);

        if(submitOrderResult.getResult()==null || TextUtils.isEmpty(submitOrderResult.getResult().getPayInfo())){
            return false;
        }
        Map<String,Object> data = jsonToMap(submitOrderResult.getResult().getPayInfo());

        // jsonToMap stores scalar values as strings, so these casts hold for flat fields; a
        // missing key gives null.
        WX_APP_ID = (String) data.get("appid");
        WX_ORDER_ID = orderId;

        IWXAPI api = WXAPIFactory.createWXAPI(context,WX_APP_ID);
        api.registerApp(WX_APP_ID);

        PayReq req = new PayReq();
				/*
				 * 参数填入
				 */
        req.appId = WX_APP_ID;
        req.partnerId = (String) data.get("partnerid");
        req.packageValue = (String) data.get("packageValue");;
        req.nonceStr = (String) data.get("noncestr");
        req.timeStamp = (String) data.get("timestamp");
        req.sign = (String) data.get("sign");
        req.prepayId = (String) data.get("prepayid");

        // 调起微信支付
        api.sendReq(req);
        return true;
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so this runs off the UI thread;
     * openPayDialog reaches it from a new Thread. context must be an Activity for the PayTask
     * cast. A non-empty memo is toasted on the UI thread and onBack fires, then checkPayResult
     * polls the server and its answer becomes the return value.
     */
    public static boolean aliPay(final Context context, final String orderId, final SubmitOrderResult submitOrderResult) {
        final PayTask alipay = new PayTask((Activity) context);
        final Map<String, String> payResult = alipay.payV2(submitOrderResult.getResult().getPayInfo(), true);
        LogUtils.d("toSubmitOrder 支付结果：" + payResult.toString());
        if(payResult!=null){
            if(!TextUtils.isEmpty(payResult.get("memo")) && context instanceof Activity){
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StepApp.showToast(payResult.get("memo"));
                        if(context instanceof UpdateListener){
                            ((UpdateListener)context).onBack();
                        }
                    }
                });
            }
            return checkPayResult(context, orderId);
        }
        return false;
    }

    /**
     * Converts JSON text into nested maps: objects keep their keys, arrays use the index as a
     * string key, nested containers recurse and scalars become strings. For example, '[1,{"a":2}]'
     * yields {"0":"1","1":{"a":"2"}}. Text starting with neither [ nor { is logged and gives an
     * empty map, while malformed JSON gives null.
     */
    public static Map<String, Object> jsonToMap(String jsonStr) {
        jsonStr = jsonStr.trim();
        Map<String, Object> data = new HashMap<>();
        try {
            if (jsonStr.charAt(0) == '[') { // 字符串为Json数组
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object value = jsonArray.get(i);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        data.put(i + "", jsonToMap(value.toString().trim()));
                    } else {
                        data.put(i + "", jsonArray.getString(i));
                    }
                }
            } else if (jsonStr.charAt(0) == '{') { // 字符串为Json对象
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator<String> it = jsonObject.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    Object value = jsonObject.get(key);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        data.put(key, jsonToMap(value.toString().trim()));
                    } else {
                        data.put(key, value.toString().trim());
                    }
                }
            } else { // 字符串格式错误
                LogUtils.e("异常 json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            LogUtils.e("异常 json2Map: " + e);
            data = null;
        }
        return data;
    }

    /**
     * Makes up to three back-to-back queries with no delay between them. The first successful
     * query returns true; three failures return false.
     */
    public static boolean checkPayResult(Context context, String orderId) {
        for(int i=0;i<3;i++){
            if(getPayResult(context,orderId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Queries the server for the order's payment state. A successful query refreshes the cached
     * account info with a blocking getAccountInfo and returns true whatever the payment's result
     * code is. Only a SUCCESS code with an Activity context shows the success toast and calls
     * onBack. A failed or null response returns false, so checkPayResult can try again.
     */
    public static boolean getPayResult(final Context context,final String orderId) {
        PayOrderRequest requestObject = new PayOrderRequest();
        requestObject.setAccountId(getAccountId(context));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setChannel(APK_INSTALL_CHANEL);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setDeviceType(APP_DEVICE_TYPE);
        requestObject.setHeadImg(ACache.get(context).getAsString(KEY_HEAD_IMG));
        requestObject.setUuid(DeviceIdUtil.getUUID32(context));
        requestObject.setVersion(AppUtils.getVersionName(context));
        requestObject.setOrderId(orderId);

        LogUtils.d("getPayResult request:" + requestObject);
        PayOrderResult payResult = (PayOrderResult) postReturnResultObject("standard/order/queryPayOrder", requestObject, PayOrderResult.class);
        LogUtils.d("getPayResult result:" + payResult);
        if (payResult != null && payResult.getSuccess()) {
            LogUtils.d("getPayResult pay result:" + payResult.getResult());
            getAccountInfo(context);
            if (payResult.getResult()!=null && "SUCCESS".equals(payResult.getResult().getResultCode()) && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StepApp.showToast("开通成功!");
                        if(context instanceof UpdateListener){
                            ((UpdateListener)context).onBack();
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Parses a query-string style payInfo into a map, keeping only pieces that split into exactly
     * two parts on '='. For "a=1&b=&c=x=y" only a=1 survives: "b=" splits into one part and
     * "c=x=y" into three. Empty or null input returns null, which toSubmitOrder treats as failure.
     */
    public static Map<String, Object> getPayInfoParams(String payInfo) {
        if (TextUtils.isEmpty(payInfo)) {
            return null;
        }
        Map<String, Object> params = new HashMap<>(0);
        String[] array = payInfo.split("&");
        for (int i = 0; i < array.length; i++) {
            String[] keyValue = array[i].split("=");
            if (keyValue.length == 2) {
                params.put(keyValue[0], keyValue[1]);
            }
        }
        return params;
    }

    /**
     * Posts a feedback entry of the given type, logging the request and response only on failure.
     * Returns false for a null response or for success false.
     */
    public static boolean addFeedback(final Context context,String feedbackType,String content) {
        AddFeedbackRequest requestObject = new AddFeedbackRequest();
        requestObject.setAccountId(getAccountId(context));
        requestObject.setAppName(APP_NAME_CHANEL);
        requestObject.setBrand(Build.BRAND);
        requestObject.setChannel(APK_INSTALL_CHANEL);
        requestObject.setDeviceModel(Build.MODEL);
        requestObject.setDeviceType(APP_DEVICE_TYPE);
        requestObject.setHeadImg(ACache.get(context).getAsString(KEY_HEAD_IMG));
        requestObject.setUuid(DeviceIdUtil.getUUID32(context));
        requestObject.setVersion(AppUtils.getVersionName(context));
        requestObject.setType(feedbackType);
        requestObject.setContent(content);

        AddFeedbackResult addFeedbackResult = (AddFeedbackResult) postReturnResultObject("standard/common/addFeedback", requestObject, AddFeedbackResult.class);
        if (addFeedbackResult == null || !addFeedbackResult.getSuccess()) {
            LogUtils.d("addFeedback request:" + requestObject);
            LogUtils.d("addFeedback result:" + addFeedbackResult);
            return false;
        }
        return true;
    }

    /**
     * Checks VIP status offline against the cached account info: a successful cached result with
     * vipExpireDays above zero counts as VIP. Nothing cached, or a cache blanked by cancelLogin,
     * returns false.
     */
    public static boolean isVipAccount(Context context){
        AccountInfoResult accountInfoResult = AccountUtils.getAccountInfoResult(context);
        if (accountInfoResult != null && accountInfoResult.getSuccess()
                && accountInfoResult.getResult() != null && accountInfoResult.getResult().getVipExpireDays() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Purchase entry point for a button. It needs a network and a login, and redirects to
     * LoginActivity when there is no login. The view is disabled while product and channel data
     * load, then re-enabled on the UI-thread path below and in the runnable passed to
     * setBackRunable. context must be an Activity for the runOnUiThread casts.
     */
    public static void openPayDialog(final Context context,final View view){
        if (!IsNetwork.checkConnectNet(context)) {
            return;
        }

        if(!checkLoginInfo(context,true)){
            return;
        }

        view.setEnabled(false);
        new BatchAsyncTask(context).setRunable(new Runnable() {
            @Override
            public void run() {
                // No product means no dialog; toCreatePay has already shown the toast for a server
                // error.
                final OrderProductResult.Result productResult = AccountUtils.toCreatePay(context);
                if(productResult==null){
                    return;
                }
                final PayChannelResult payChannelResult = AccountUtils.getPayChannel(context);
                final List<Map<String,String>> listData = new ArrayList<>();
                // Each channel becomes a map with desc and type; PayDialog shows the list and
                // passes back the chosen type string.
                if(payChannelResult != null && payChannelResult.getSuccess() && payChannelResult.getResult()!=null && payChannelResult.getResult().size()>0){
                    for(PayChannelResult.Result result: payChannelResult.getResult()){
                        Map<String,String> data = new HashMap<>();
                        data.put("desc",result.getDesc());
                        data.put("type",result.getType());
                        listData.add(data);
                    }
                }

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);

                        // With no channels, no dialog opens and nothing is shown to the user.
                        if(listData.size()>0){
                            new PayDialog.Builder(context).setPayNumber(productResult.getDiscountPrice()).setPayList(listData).setPayTypeListener(new PayDialog.Builder.PayTypeListener() {
                                @Override
                                public void toPay(final String payType) {
                                    // toCreateAndPay makes blocking posts and may run
                                    // PayTask.payV2, so the chosen channel is paid on a new
                                    // thread. A false result shows a failure toast on the UI
                                    // thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!AccountUtils.toCreateAndPay(context,productResult.getProductId(),payType)
                                                    && context instanceof Activity){
                                                ((Activity)context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        StepApp.showToast("开通失败!");
                                                    }
                                                });
                                            }

                                        }
                                    }).start();
                                }
                            }).show();
                        }



                    }
                });
            }
        }).setBackRunable(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }).start();
    }

    /**
     * 检测应用升级
     * @param context
     */
    public static void checkAppUpgrade(final Context context){
        // Fetches base app settings and compares the installed version with the server's. A
        // negative compareVersion result opens UpgradeActivity with the version info as JSON in
        // the "data" extra. The screen opens when the update is forced or when the "upgrade_last"
        // cache entry is empty, and this method writes that entry as an empty string before
        // launching. The skip branch is taken only when the entry holds a non-empty value.
        new BatchAsyncTask(context).setRunable(new Runnable() {
            @Override
            public void run() {
                AppBaseRequest request = new AppBaseRequest();
                request.setAppName(AccountUtils.APP_NAME_CHANEL);
                request.setBrand(Build.BRAND);
                request.setChannel(AccountUtils.APK_INSTALL_CHANEL);
                request.setDeviceModel(Build.MODEL);
                request.setDeviceType(AccountUtils.APP_DEVICE_TYPE);
                request.setUuid(DeviceIdUtil.getUUID32(context));
                request.setVersion(AppUtils.getVersionName(context));
                AppBaseResult result = (AppBaseResult) AccountUtils.postReturnResultObject("standard/common/base", request, AppBaseResult.class);
                LogUtils.d("checkAppUpgrade result:"+result);
                if(result!=null && result.getResult()!=null){
                    AppBaseResult.VersionInfoVo versionInfoVo = result.getResult().getVersionInfoVo();
                    if(versionInfoVo!=null){
                        int v = AppUtils.compareVersion(AppUtils.getVersionName(context),versionInfoVo.getVersion());
                        if(v<0){
                            if(versionInfoVo.getForceUp() || TextUtils.isEmpty(ACache.get(context).getAsString("upgrade_last"))){
                                ACache.get(context).put("upgrade_last","");
                                Intent upgradeIntent = new Intent(context,UpgradeActivity.class);
                                upgradeIntent.putExtra("data",new Gson().toJson(versionInfoVo));
                                context.startActivity(upgradeIntent);
                            }else{
                                LogUtils.d("忽略更新");
                            }
                        }

                    }

                }

            }
        }).start();
    }

    /**
     * Callback for screens that refresh after account or payment work. onBack runs on a worker
     * thread from checkLoginInfo and on the UI thread from aliPay and getPayResult, so a single
     * Alipay payment can fire it twice.
     */
    public interface UpdateListener{
        void onBack();
    }


}
