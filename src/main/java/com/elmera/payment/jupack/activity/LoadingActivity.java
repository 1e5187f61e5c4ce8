/*
 * Runs the splash screen and picks the next screen two seconds after the views are ready. When a
 * member is stored, it measures the time since the saved last-login stamp. After ten minutes it
 * clears the gesture-validity flag. After seven days it drops the member and opens the login
 * screen. Otherwise it sends an automatic login and opens the main screen. The automatic login's
 * callback refreshes the stored token, the login info and the last-login stamp, which are the
 * values the elapsed-time check reads on the next launch.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.Token;
import com.elmera.payment.jupack.common.util.SerializableUtil;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.LoginInfo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity(R.layout.activity_loading)
public class LoadingActivity extends FragmentActivity {
    String lastLoginDate;

    /**
     * Runs once the layout is injected. Each branch schedules its navigation with a 2000 ms delay,
     * so the splash layout stays visible for that long whatever path is taken.
     */
    @AfterViews
    void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        AppContext appContext = (AppContext) getApplication();
        if (appContext.getPersonMember() != null) {
            // The stamp is written as yyyyMMddHHmmss by the login callbacks in this activity and
            // in LoginActivity, and it is parsed here with the same pattern.
            String lastLoginTime = (String) SharedPreferencesUtil.getData(this,
                    "lastLoginDate", "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Milliseconds between now and the stored stamp, divided down to whole seconds; for
            // example, 700 000 ms elapsed gives 700 seconds.
            long seconds = (new Date().getTime() - simpleDateFormat.parse(lastLoginTime, new ParsePosition(0)).getTime()) / 1000;
            // Integer division truncates, so 6 days and 23 hours still counts as 6 days; 604800
            // seconds or more is the first value that reaches 7.
            long days = seconds / (60 * 60 * 24);
            // 600 seconds is ten minutes. With the 700-second example the flag is cleared, days is
            // 0, and the automatic-login branch is taken.
            if (seconds >= 600) {
                AppContext.isGestureValidity = false;
            }
            if (days >= 7) {
                // Drops the stored member. The extra tells LoginActivity it was opened from here,
                // so its back button starts the main screen instead of only closing.
                appContext.removeMemberInfo();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LoadingActivity.this, LoginActivity_.class).putExtra("fromLoading", "fromLoading"));
                        finish();
                    }
                }, 2000);
            } else {
                //自动登录
                personalAutoLogin();
                // The main screen opens after the fixed delay without waiting for the login
                // response, so the callback may arrive after this activity has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LoadingActivity.this, MainActivity_.class));
                        finish();
                    }
                }, 2000);
            }
        } else {
            // No stored member: go straight to the main screen without any login request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(LoadingActivity.this, MainActivity_.class));
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * Builds the login request from the stored member's mobile and the stored password, then posts
     * it to /login.do as task 0. Unlike LoginActivity, the callback does not save the password
     * again, because it came from storage.
     */
    void personalAutoLogin() {
        MobileService service = MobileService.getInstance(this);
        AppContext appContext = (AppContext) getApplication();
        String pwd = SharedPreferencesUtil.getPwd(this);
        JSONObject json = service.personalLogin(appContext.getPersonMember().mobile,
                pwd);
        String toDo = "/login.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(0, toDo, json, null, null);
    }


    // 创建快捷方式到桌面
    public void createDeskShortCut() {
        // 创建快捷方式的Intent
        Log.i("coder", "------createShortCut--------");
        // Broadcast asking the launcher to add a home-screen shortcut. The duplicate flag set to
        // false asks it not to add a second copy.
        Intent shortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 是否允许重复创建
        shortcutIntent.putExtra("duplicate", false);
        // 快捷方式的标题
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        // 快捷方式的图标
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
                .fromContext(getApplicationContext(), R.drawable.ic_splash);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        // The shortcut's target starts this activity as a MAIN/LAUNCHER entry, the same way the
        // app icon does.
        Intent intent_shortcut = new Intent(getApplicationContext(),
                LoadingActivity.class);
        intent_shortcut.setAction("android.intent.action.MAIN");
        intent_shortcut.addCategory("android.intent.category.LAUNCHER");
        // 快捷方式的动作
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent_shortcut);

        sendBroadcast(shortcutIntent);
    }

    /**
     * Handles the automatic-login response. A false result is ignored silently, so a failed
     * automatic login shows no message.
     */
    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            // A null result means the request itself failed, which is reported with the
            // network-error toast below.
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        Object returnObject = obj.get("returnObject");
                        // org.json reports a JSON null as JSONObject.NULL, whose equals(null) is
                        // true, so this skips a success response that carries no payload.
                        if (!returnObject.equals(null)) {
                            JSONObject returnObj = obj
                                    .getJSONObject("returnObject");
                            JSONObject member = returnObj.getJSONObject("token");
                            Gson gson = new Gson();
                            LoginInfo info = gson.fromJson(
                                    returnObj.toString(), LoginInfo.class);
                            Token tokenInfo = gson.fromJson(member.toString(), Token.class);
                            // The token and the full login info are serialized to strings and
                            // saved under separate keys.
                            SharedPreferencesUtil.saveData(LoadingActivity.this, "tokeninfo", SerializableUtil.obj2Str(tokenInfo));
                            SharedPreferencesUtil.saveData(LoadingActivity.this, "logininfo", SerializableUtil.obj2Str(info));
                            // Refreshing the stamp after a successful automatic login restarts the
                            // ten-minute and seven-day windows measured in initView.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            String currentLoginTime = simpleDateFormat.format(new Date());
                            //保存最后登陆时间,给手势密码使用.
                            SharedPreferencesUtil.saveData(LoadingActivity.this, "lastLoginDate", currentLoginTime);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or missing-key error lands here and shows the JSON-error toast
                    // instead of crashing.
                    e.printStackTrace();
                    ViewUtil.showShortToast(LoadingActivity.this,
                            getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(LoadingActivity.this,
                        getString(R.string.http_exception));
            }
        }
    }

}
