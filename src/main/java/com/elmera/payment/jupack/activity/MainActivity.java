/*
 * Runs the app's main screen: a ViewPager with three fragment pages kept in step with radio
 * buttons, plus startup work, analytics and handling of scan results. After views are bound,
 * initView sends a first-time user to a registration guide. On later launches it starts push, sets
 * up analytics, creates a storage folder and sends a version check. The reply to that check comes
 * back through MyResultCallback, which may show a forced or an optional update dialog. Results
 * returned to this activity are told apart by a text prefix, decrypted and routed to a transfer or
 * red packet screen. The back key needs two presses within two seconds, tracked in mExitTime,
 * before all activities are finished.
 */
package com.elmera.payment.jupack.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.elmera.payment.jupack.AppConfigUrl;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.MyFragmentPageApdater;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.AESEncryptor;
import com.elmera.payment.jupack.common.util.DeviceUtil;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.fragment.AccountFragment;
import com.elmera.payment.jupack.fragment.AccountFragment_;
import com.elmera.payment.jupack.fragment.HomeFragment;
import com.elmera.payment.jupack.fragment.NewHomeFragment;
import com.elmera.payment.jupack.fragment.TrendFragment;
import com.elmera.payment.jupack.fragment.TrendFragment_;
import com.elmera.payment.jupack.update.UpdateService;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.DownloadDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Set from the version-check reply and read later by the update dialog's positive button, so
     * it must be assigned before that dialog is shown.
     */
    String updateUrl;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    HomeFragment homeFragment;
    NewHomeFragment mNewHomeFragment;
    AccountFragment accountFragment;
    TrendFragment trendFragment;
    @ViewById
    RadioButton rbHome, rbLife, rbAccount, rbTrend;
    @ViewById
    ViewPager viewpager;

    /**
     * Runs once AndroidAnnotations has injected the views, so viewpager and the radio buttons are
     * non-null here.
     */
    @AfterViews
    void initView() {

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Pages are ordered home, account, trend, and indices 0, 1 and 2 are what viewpager(int)
        // and the radio-button click handlers rely on.
        viewpager.setAdapter(new MyFragmentPageApdater(fragmentManager, getListFragment()));
        viewpager.setCurrentItem(0);

        // The flag defaults to true when it is absent, so a fresh install takes the guide branch
        // once. The flag is written false before the guide starts, so later launches take the else
        // branch. On that first launch, push, analytics setup and the version check are all
        // skipped.
        Boolean isFirstInstall = (Boolean) SharedPreferencesUtil.getData(this, "isFirstInstall", true);
        if (isFirstInstall) {
            SharedPreferencesUtil.saveData(this, "isFirstInstall", false);
            startActivity(new Intent(this, RegisterGuide01Activity_.class));
        } else {
            initPush();
            initAnalytics();
            // 创建文件存储路径
            File destDir = new File("/sdcard/fuzhifu/");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            mobileVersion();
        }


    }

    /**
     * Each call builds new fragment instances, and the list order fixes the page indices. The
     * underscore subclasses are the AndroidAnnotations-generated ones that carry the injected
     * views.
     */
    private List<Fragment> getListFragment() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new NewHomeFragment());
        fragmentList.add(new AccountFragment_());
        fragmentList.add(new TrendFragment_());

        return fragmentList;
    }


    /**
     * Registers the application context with PushManager. It is called only from the
     * non-first-install branch of initView.
     */
    private void initPush() {
        PushManager.startWork(getApplicationContext(),
                0,
                "YOUR_BAIDU_PUSH_API_KEY");

    }

    // viewpager切换
    void viewpager(int pageint) {
        // 设置哪一页显示，到第几页后是否平滑的滑动到那一页
        viewpager.setCurrentItem(pageint, true);

        // Keeps the checked radio button in step with the page. An index outside 0..2 still moves
        // the pager but checks no button.
        switch (pageint) {
            case 0:
                rbHome.setChecked(true);
                break;
            case 1:
                rbAccount.setChecked(true);
                break;
            case 2:
                rbTrend.setChecked(true);
            default:
                break;
        }

    }

    /**
     * Turns on encrypted reporting and disables automatic activity duration tracking, which is why
     * onResume and onPause report page start and end by hand.
     */
    private void initAnalytics() {
        //加密组件
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * From API 23 it asks the context whether the caller or this app holds the permission, which
     * reflects runtime grants. Below 23 it asks PackageManager whether this package holds it, and
     * at those levels permissions are granted at install. It returns true only for
     * PERMISSION_GRANTED.
     */
    @SuppressLint("NewApi")
    public static boolean checkPermission(Context context,
                                          String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 23) {
            result = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            PackageManager localPackageManager = context
                    .getPackageManager();
            result = localPackageManager.checkPermission(permission,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * Builds a JSON string with the keys mac and device_id. device_id falls back in order: the
     * telephony device id when READ_PHONE_STATE is granted, then the Wi-Fi MAC, then
     * Settings.Secure.ANDROID_ID. Any exception is printed and the method returns null.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;

            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            }

            String mac = null;
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            json.put("mac", mac);

            // For example, without the permission device_id stays null, so TextUtils.isEmpty is
            // true and the MAC is used. An empty MAC then moves on to ANDROID_ID.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, ending the page and then pausing the session, the reverse of the
        // order of the start calls.
        MobclickAgent.onPageEnd(MainActivity.class.getSimpleName()); //统计页面
        MobclickAgent.onPause(this);          //统计时长
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MainActivity.class.getSimpleName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    /**
     * Sends the app version to the MOBILEVERSION endpoint with task id 0. MyResultCallback acts
     * only on id 0, so a change here must match its switch.
     */
    void mobileVersion() {
        JSONObject json = MobileService.mobileVersion(DeviceUtil.getAppVersion(this));
        String toDo = AppConfigUrl.MOBILEVERSION;
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(0, toDo, json, null, null);
    }

    //home
    @Click
    void rbHome() {
        // Each click handler selects the page index given by getListFragment's order. rbLife has
        // no page, and its handler does nothing.
        viewpager.setCurrentItem(0);
        rbHome.setChecked(true);
    }

    //account home
    @Click
    void rbAccount() {
        rbAccount.setChecked(true);
        viewpager.setCurrentItem(1);
    }

    // life home
    @Click
    void rbLife() {
    }

    // trend home
    @Click
    void rbTrend() {
        rbTrend.setChecked(true);
        viewpager.setCurrentItem(2);
    }


    /**
     * Handles replies shaped as JSON with a boolean result. When result is true and returnObject
     * is not null, the reply is dispatched by taskId. When result is false, errorCode and
     * errorMessage are shown in a dialog. A null reply is reported as a network failure and any
     * parse error as a JSON failure, each as a short toast.
     */
    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        // In org.json, JSONObject.NULL equals null, so an explicit JSON null
                        // returnObject skips processing. A missing key throws and lands in the
                        // catch.
                        if (!obj.get("returnObject").equals(null)) {
                            JSONObject returnObj = obj.getJSONObject("returnObject");
                            switch (taskId) {

                                case 0:
                                    String serverVersion = returnObj.getString("serverVersion");
                                    String clientVersion = returnObj.getString("clientVersion");
                                    boolean forceUpdate = returnObj.getBoolean("forceUpdate");
                                    boolean needUpdate = returnObj.getBoolean("needUpdate");
                                    // Kept in the field so the positive-click listener, which runs
                                    // later, can read it.
                                    updateUrl = returnObj.getString("updateUrl");
                                    // forceUpdate takes priority over needUpdate. A forced update
                                    // shows DownloadDialogFragment with the URL. An optional one
                                    // shows a choose dialog whose positive button starts
                                    // UpdateService with the app name resource and the URL. If
                                    // neither flag is set, nothing is shown.
                                    if (forceUpdate) {
                                        // 强制更新
                                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                        DownloadDialogFragment.newInstance(
                                                "版本更新",
                                                "您的版本太旧了，我们带来了更好的使用体验，升级最新版本：",
                                                updateUrl).show(ft, "");
                                    } else if (needUpdate) {
                                        showChoosetDialog("版本更新", "发现新版本" + serverVersion + "，当前版本为" + clientVersion, "", "", new ChooseDialogFragment.DialogClickListener() {

                                            @Override
                                            public void doNegativeClick(ChooseDialogFragment fragment) {
                                                fragment.dismiss();
                                            }

                                            @Override
                                            public void doPositiveClick(ChooseDialogFragment fragment) {
                                                Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                                                updateIntent.putExtra("titleId", R.string.app_name);
                                                updateIntent.putExtra("updateUrl", updateUrl);
                                                MainActivity.this.startService(updateIntent);
                                                fragment.dismiss();
                                            }
                                        });
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(MainActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(MainActivity.this, getString(R.string.http_exception));
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime = 0;

    @Override
    public void onBackPressed() {
        // Records the time of leaving in AppContext.lastDate before AppManager finishes every
        // activity.
        AppContext.lastDate = Calendar.getInstance().getTime();
//          返回程序 退出所有activity
        AppManager.finishAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            if (scanResult.startsWith("[fzf]")) {
                scanResult = scanResult.substring("[fzf]".length());
                scanResult = AESEncryptor.decryptString(scanResult);
                // The "[fzf]" payload must contain a pipe. The first field becomes receiverMobile,
                // and the second, with its first character replaced by an asterisk, becomes
                // receiverName. For example "a|Bob" gives receiverName "*ob". Trailing empty
                // strings are dropped by split, so "a|" yields one element and the fallback name
                // is used.
                if (!scanResult.contains("|")) {
                    showResultDialog("", "", "二维码名片信息不完整！", "", null);
                } else {
                    String[] sary = scanResult.split("\\|");
                    String receiverName;
                    if (sary.length > 1)
                        receiverName = "*" + sary[1].substring(1);
                    else
                        receiverName = "未实名";
                    Intent intent = new Intent(MainActivity.this, Transfer2HimActivity_.class);
                    intent.putExtra("comeFrom", "internaltransfer2");
                    intent.putExtra("receiverMobile", sary[0]);
                    intent.putExtra("receiverName", receiverName);
                    startActivity(intent);
                }
            } else if (scanResult.startsWith("[redpacket]")) {
                scanResult = scanResult.substring("[redpacket]".length());
                scanResult = AESEncryptor.decryptString(scanResult);
                // The decrypted "[redpacket]" payload is passed unchanged to
                // RedPacketReceiveActivity under the key scanResult.
                Intent indent = new Intent(MainActivity.this, RedPacketReceiveActivity.class);
                indent.putExtra("scanResult", scanResult);
                startActivity(indent);
            } else if (scanResult.startsWith("[business]")) {
                scanResult = scanResult.substring("[business]".length());
                scanResult = AESEncryptor.decryptString(scanResult);
                // The "[business]" payload needs at least three fields: amount, name and receiver
                // number. Past this check, sary.length > 1 is always true. For example
                // "100|Bob|N1" gives receiverAmount "100", receiverName "*ob" and receiverNo "N1".
                if (scanResult.split("\\|").length < 3) {
                    showResultDialog("", "", "二维码名片信息不完整！", "", null);
                } else {
                    String[] sary = scanResult.split("\\|");
                    String receiverName;
                    if (sary.length > 1)
                        receiverName = "*" + sary[1].substring(1);
                    else
                        receiverName = "未实名";
                    Intent intent = new Intent(MainActivity.this, Transfer2HimActivity_.class);
                    intent.putExtra("comeFrom", "businesspay");
                    intent.putExtra("receiverAmount", sary[0]);
                    intent.putExtra("receiverName", receiverName);
                    intent.putExtra("receiverNo", sary[2]);
                    startActivity(intent);
                }
            } else
                showResultDialog("", "", "非法的二维码名片，请重新确认后扫描！", "", null);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed here by returning true. A press more than 2000 ms after
        // mExitTime shows a toast and records the time. A press within 2000 ms finishes this
        // activity and then all of them through AppManager. For example, presses at 10000 ms and
        // 11500 ms are 1500 ms apart, so the second one exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                finish();
                AppManager.finishAll();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
