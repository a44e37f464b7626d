/*
 * Base for a channel's platform entry point, fetched as a lazily created singleton and driven by
 * the host activity. init must run first. It keeps the activity, reads environment, orientation
 * and version from manifest meta-data, initialises the user, payment and plugin singletons, and
 * starts a host-list request whose reply is routed to them. The lifecycle methods forward to
 * PluginManager and track mActivityState, which showProgress checks before showing its dialog.
 * Permissions gathered in mPermissionList are requested together and removed as results come back.
 */
package com.calnelor.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.calnelor.platform.action.PlatformObserver;
import com.calnelor.platform.action.RequestAliYunIpAction;
import com.calnelor.platform.common.SdkBaseInfo;
import com.calnelor.platform.common.SpecialScreen;
import com.calnelor.platform.common.SystemUtils;
import com.calnelor.platform.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformSdk {
 public static final String DEBUG = "debug";
 public static final String RELEASE = "release";

 public static final int ORIENTATION_LANDSCAPE = 1;
 public static final int ORIENTATION_PORTRAIT = 2;

 // 手机横竖屏标识
 public static final String SDK_ORIENTATION = "sdk_orientation";
 // anysdk版本号
 private static final String SDK_VERSION = "sdk_version";
 // 环境标识（debug调试环境和release线上环境）
 public static final String ENV_FLAG = "evn_flag";
 // 获取manifast中的游戏CP的appid和config值
 public static final String META_SDK_APP_ID = "TD_SDK_APP_ID";
 public static final String META_SDK_CONFIG = "TD_CONFIG_ID";
 // Activity生命周期状态
 public static int ACTIVITY_ON_CREATE = 0;
 public static int ACTIVITY_ON_RESUME = 1;
 public static int ACTIVITY_ON_PAUSE = 2;
 public static int ACTIVITY_ON_STOP = 3;
 public static int ACTIVITY_ON_DESTROY = 4;
 // 创建唯一的sdk入口类
 private static PlatformSdk mPlatformSdk;
 // 目标Activity
 protected Activity mActivity;
 // 进度对话框
 protected ProgressDialog mProgressDialog;
 // anysdk版本
 private String mSdkVersion;
 // 设备横竖屏
 private int mOrientation;
 // Env环境（debug和release）
 private String mEnv;
 // 权限请求码
 public static final int SDK_PERMISSION_CODE = 1069;
 // 权限列表
 public List<String> mPermissionList;

 /**
  * Holds ACTIVITY_ON_CREATE after init, so showProgress shows nothing until onResume has run.
  */
 public int mActivityState;

 /**
  * 通过静态方法获得平台实例对象
  *
  * @return 实例对象
  */
 public static PlatformSdk getInstance() {
  if (mPlatformSdk == null) {
   // PlatformManager decides which subclass is used. The result is cached, and a null result is
   // looked up again on the next call.
   mPlatformSdk = PlatformManager.findPlatformExecutor();
  }
  return mPlatformSdk;
 }

 /**
  * 模式标识，debug调试，release线上
  *
  * @return
  */
 public String getEnv() {
  return mEnv;
 }

 /**
  * 横竖屏配置
  *
  * @return 1-横屏、2-竖屏
  */
 public int getOrientation() {
  return mOrientation;
 }

 /**
  * 添加sdk回调监听
  *
  * @param listener
  */
 public static void setListener(PlatformSdkListener listener) {
  // One listener serves both login and payment callbacks. Each call goes through that interface's
  // getInstance, creating the instance if needed.
  UserInterface.setListener(listener);
  PaymentInterface.setListener(listener);
 }

 /**
  * Activity实例必须放在这里，所有的平台接入都需要Act的支持
  *
  * @param activity
  */
 public void init(Activity activity) {
  // Order matters here: meta-data is read before the user and payment singletons initialise, and
  // the env set here later decides PaymentInterface's notification address.
  mActivity = activity;
  // 读取sdk的appid和configid
  SdkBaseInfo.init(mActivity);
  // 初始化环境
  initEnv();
  // 初始化横竖屏
  initOrientation();
  // 读取anysdk版本号
  initSdkVersion();
  // 登陆系统及实例化
  UserInterface.getInstance().init(activity);
  // 支付系统及实例化
  PaymentInterface.getInstance().init(activity);
  // 统计系统及实例化
  PluginManager.getInstance().init(activity);

  // Requests the "login" host list; AliYunObserver stores the reply on the interface named by the
  // reply's type.
  initAliYunIps("login");

  // requestPermission and onRequestPermissionsResult read this list, so both rely on init having
  // run.
  mPermissionList = new ArrayList<>();
  // 当前处于启动中
  mActivityState = ACTIVITY_ON_CREATE;
 }

 public abstract SpecialScreen getScreenInfo();

 /**
  * 判断有没有刘海屏
  *
  * @return
  */
 public boolean isUserPlatformFlash() {
  return false;
 }

 /**
  * 刘海屏处理，没有就不用处理
  */
 public void callFlash(Activity activity) {

 }

 /**
  * 隐藏系统的虚拟栏
  *
  * @param isHide
  */
 public void hideSystemUi(boolean isHide) {
  // Passing false does nothing; the system bars are never shown again from here.
  if (isHide) {
   SystemUtils.hideSystemUi(mActivity);
  }
 }

 /**
  * 需要在调用地方进行回调处理
  */
 public void requestPermission() {
  // With nothing pending, no request is made and no result callback follows.
  if (mPermissionList.size() == 0) {
   return;
  }
  String[] permissions = new String[mPermissionList.size()];
  for (int i = 0; i < mPermissionList.size(); i ++) {
   permissions[i] = mPermissionList.get(i);
  }
  // Results arrive in the activity's permission callback, which must pass them to
  // onRequestPermissionsResult here with this same request code.
  ActivityCompat.requestPermissions(mActivity, permissions, SDK_PERMISSION_CODE);
 }

 private void initEnv() {
  mEnv = SystemUtils.getMetaData(mActivity, ENV_FLAG);
  // A missing env flag defaults to release, which also selects the release notification address in
  // PaymentInterface.
  if (TextUtils.isEmpty(mEnv)) {
   mEnv = RELEASE;
   SystemUtils.showAllLog("没有配置环境");
  }
 }

 public void initOrientation() {
  String sdkOrientation = SystemUtils.getMetaData(mActivity, SDK_ORIENTATION);
  if (TextUtils.isEmpty(sdkOrientation)) {
   SystemUtils.showAllLog("没有配置横竖屏");
   mOrientation = ORIENTATION_LANDSCAPE;
  } else {
   // Expected to be 1 (landscape) or 2 (portrait). A non-numeric value makes Integer.valueOf throw
   // NumberFormatException, and any other number is stored as given.
   mOrientation = Integer.valueOf(sdkOrientation);
  }
 }


 public void initSdkVersion() {
  mSdkVersion = SystemUtils.getMetaData(mActivity, SDK_VERSION);
  if (TextUtils.isEmpty(mSdkVersion)) {
   SystemUtils.showAllLog("没有配置anysdk版本号");
   mSdkVersion = "1.0.0";
  }
 }

 /**
  * AliYunObserver routes the reply by the reply's own "type" field, not by this argument.
  */
 private void initAliYunIps(String type) {
  RequestAliYunIpAction action = new RequestAliYunIpAction(mActivity);
  AliYunObserver aliYunObserver = new AliYunObserver();
  aliYunObserver.setAction(action);
  action.addObserver(aliYunObserver);
  action.setHostType(type);
  action.beginDoRequest();
 }

 class AliYunObserver extends PlatformObserver {
  @Override
  public void onSuccess(Object result) {
   // Expects a reply such as {"type":"pay","ips":["a","b"]}, which gives PaymentInterface the list
   // [a, b]. "login" goes to UserInterface. Other types and replies without "type" are ignored,
   // and a missing or malformed "ips" is logged.
   JSONObject jsonObject = (JSONObject) result;
   if (jsonObject.has("type")) {
    try {
     String type = jsonObject.getString("type");
     JSONArray jsonArray = jsonObject.getJSONArray("ips");
     List<String> ips = new ArrayList<>();
     for (int i = 0; i < jsonArray.length(); i++) {
      ips.add(jsonArray.getString(i));
     }
     if (type.equals("login")) {
      UserInterface.getInstance().setAliYunIps(ips);
     } else if (type.equals("pay")) {
      PaymentInterface.getInstance().setAliYunIps(ips);
     }
    } catch (JSONException e) {
     e.printStackTrace();
     SystemUtils.showAllLog("解析阿里云ip失败");
    }
   }
  }

  @Override
  public void onFailure(int errorCode, String errorMsg) {
   SystemUtils.showAllLog("阿里云ip获取失败");
  }
 }

 /**
  * 启动游戏时调用
  */
 public void onStart() {
  PluginManager.getInstance().onStart();
 }

 /**
  * 重新启动游戏时调用
  */
 public void onReStart() {

 }

 /**
  * 暂停游戏时调用
  */
 public void onPause() {
  // Records the paused state, so a later showProgress call shows no dialog.
  PluginManager.getInstance().onPause();
  mActivityState = ACTIVITY_ON_PAUSE;
 }

 /**
  * 游戏前台运行时调用
  */
 public void onResume() {
  PluginManager.getInstance().onResume();
  mActivityState = ACTIVITY_ON_RESUME;
 }

 /**
  * 停止游戏时调用
  */
 public void onStop() {
  PluginManager.getInstance().onStop();
 }

 /**
  * 游戏退出时需要重写该方法
  */
 public void release() {
  UserInterface.getInstance().release();
  PaymentInterface.getInstance().release();
  PluginManager.getInstance().onRelease();
 }

 /**
  * 收到新的Intent时调用
  */
 public void onNewIntent(Intent intent) {
  PluginManager.getInstance().onNewIntent(intent);
 }

 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
 }

 /**
  * 判断当前的activity的权限
  *
  * @param requestCode  请求码
  * @param permissions  权限list（数组）
  * @param grantResults 结果集（数组）
  */
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  // Only SDK_PERMISSION_CODE is handled. grantResults is read at the same index as permissions, so
  // the two arrays must be the same length.
  switch (requestCode) {
   case PlatformSdk.SDK_PERMISSION_CODE:
    for (int i = 0; i < permissions.length; i ++) {
     String permission = permissions[i];
     // Granted permissions leave the list, and so do denied ones where the rationale check returns
     // false. Other denied permissions stay and are asked for again on the next requestPermission.
     if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
      // 授权成功,移除授权列表
      if (mPermissionList.contains(permission)) {
       mPermissionList.remove(permission);
      }
      SystemUtils.showAllLog("授权成功", true);
     } else {
      // false：已经拒绝且不再询问
      boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
      if (!showRationale) {
       if (mPermissionList.contains(permission)) {
        mPermissionList.remove(permission);
       }
       SystemUtils.showAllLog("授权拒绝并不在询问", true);
      }
      SystemUtils.showAllLog("授权拒绝", true);
     }
    }
   default:
    break;
  }
 }

 public abstract String getPlatformName();

 public abstract String getPlatformVersion();

 public abstract String getPlatformId();

 public String getSdkVersion() {
  return mSdkVersion;
 }

 public void showProgress() {
  // Closes any current dialog first, so each call ends with at most one dialog, built anew in the
  // runnable.
  dismissProgress();
  runOnUiThread(new Runnable() {
   @Override
   public void run() {
    try {
     // The dialog appears only while resumed and in the foreground; otherwise the call does
     // nothing visible.
     if (mActivityState == ACTIVITY_ON_RESUME && SystemUtils.isForeground(mActivity)) {
      if (mProgressDialog != null) {
       mProgressDialog.show();
      } else {
       mProgressDialog = ProgressDialog.show(mActivity, null, "数据加载中...");
      }
     }
    } catch (Exception e) {
     // Failures while showing the dialog are caught and logged, so the calling flow goes on
     // without a dialog.
     SystemUtils.showAllLog("当前发生了未知异常，进行捕获", true);
    }
   }
  });
 }

 public void dismissProgress() {
  // Nulling the field makes repeated calls do nothing and makes showProgress build a new dialog.
  if (mProgressDialog != null) {
   mProgressDialog.dismiss();
   mProgressDialog = null;
  }
 }

 public static void runOnUiThread(Runnable runnable) {
  // Uses the activity stored by init in the singleton, so it needs init to have run first.
  PlatformSdk.getInstance().mActivity.runOnUiThread(runnable);
 }

 public List<String> getPermissionList() {
  return mPermissionList;
 }

 /**
  * 横竖屏变化（重写即可）
  *
  * @param newConfig
  */
 public void onConfigurationChanged(Configuration newConfig) {

 }
}
