/*
 * Settings screen: it shows the service phone number and the app version, and opens feedback,
 * help, about, the app market page or a phone call. mobileVersion sends the local version to the
 * server's version check with a taskId, and MyResultCallback acts on that taskId. Task 0 runs
 * silently when the screen opens and only marks the version label "New" when an update exists.
 * Task 1 runs when the user taps version and shows either an update dialog that starts
 * UpdateService or a "latest version" message.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.AppConfigUrl;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.DeviceUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.update.UpdateService;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

	@ViewById ImageView ivBack;
	@ViewById TextView tvTitle;

	@ViewById RelativeLayout version;
	@ViewById RelativeLayout help;
	@ViewById RelativeLayout appraise;
	@ViewById RelativeLayout about;
	@ViewById RelativeLayout response;
	@ViewById RelativeLayout call;
	@ViewById TextView tvServiceMobile;
	@ViewById TextView newversion;
	String mobileVersion;

	@AfterViews void initView(){
		tvTitle.setText("设置中心");
		ivBack.setVisibility(View.VISIBLE);
		String serviceMobile;
		// The format of the displayed number depends on whether appContext.params is set.
		if(appContext.params!=null){
			serviceMobile = String.format(getString(R.string.custom_phone), "0000-5550 0100");
		}else{
			serviceMobile = String.format(getString(R.string.custom_phone), "000055500100");
		}
		tvServiceMobile.setText(serviceMobile);
		// Must be set before mobileVersion(0), because that request sends this field.
		mobileVersion=DeviceUtil.getAppVersion(SettingActivity.this);
		mobileVersion(0);
		// Shows the local version until the silent check replies.
		newversion.setText(DeviceUtil.getAppVersion(this));
	}

	@Click void ivBack(){
		finish();
	}

	@Click void version(){
		mobileVersion(1);
	}

	@Click void response(){
		Intent intent = new Intent(SettingActivity.this,FeedbackActivity.class);
		startActivity(intent);
	}

	@Click void help(){
		Intent intent = new Intent(SettingActivity.this,HelpActivity.class);
		startActivity(intent);
	}
	
	@Click void appraise(){
		// Builds a market: URI for this package. FLAG_ACTIVITY_NEW_TASK starts the market app in
		// its own task. If no app can handle the URI, startActivity throws and the catch shows a
		// toast.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		try{
		    Intent it = new Intent(Intent.ACTION_VIEW, uri);
		    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(it);
		}catch(Throwable e){
			e.printStackTrace();
			ViewUtil.showLongToast(this, "亲，你的手机中没有安装应用市场，无法评分");
		}
	}
	@Click void about(){
		Intent intent = new Intent(SettingActivity.this,AboutActivity.class);
		startActivity(intent);
	}

	@Click void call(){
        // ACTION_CALL places the call directly instead of opening the dialer; Android allows this
        // only when the app holds the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000-55500100"));
        startActivity(intent);
	}

	private class MyResultCallback implements AsyncTaskCallback{
		@Override
		public void resultOperate(int taskId, String responseContent,Object extras) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseContent);
				// getString turns a boolean true into "true", so this comparison also works when
				// "result" is a JSON boolean.
				if(jsonObject.getString("result").equals("true")){
					JSONObject returnObj = jsonObject.getJSONObject("returnObject");
					// All four fields are read before the switch, so if any one is missing a
					// JSONException skips both branches and only a stack trace is printed.
					final boolean needUpdate = returnObj.getBoolean("needUpdate");
					final String serverVersion = returnObj.getString("serverVersion");
					final String clientVersion = returnObj.getString("clientVersion");
					final String updateUrl = returnObj.getString("updateUrl");
					switch (taskId) {
					// For the silent check, the label only changes to "New" or back to the local
					// version; no dialog is shown.
					case 0:
						if(needUpdate){
							newversion.setText("New");
						}else{
							newversion.setText(DeviceUtil.getAppVersion(SettingActivity.this));
						}
						break;
					case 1:
						if(needUpdate){
							showChoosetDialog(	"版本更新","发现新版本"+serverVersion+"，当前版本为"+clientVersion, "", "", new ChooseDialogFragment.DialogClickListener() {

								@Override
								public void doPositiveClick(ChooseDialogFragment fragment) {
									// UpdateService receives the app name resource id and the
									// server's updateUrl.
									Intent updateIntent = new Intent(SettingActivity.this, UpdateService.class);
									updateIntent.putExtra("titleId", R.string.app_name);
									updateIntent.putExtra("updateUrl",updateUrl);
									startService(updateIntent);
									fragment.dismiss();
								}

								@Override
								public void doNegativeClick(ChooseDialogFragment fragment) {
									fragment.dismiss();
								}
							});
						}else{
							showResultDialog("","","当前已是最新版本","",null);
						}
						break;
					default:
						break;
					}
				}else{
					String errorInfo = jsonObject.getString("errorMessage");
					String errorCode = jsonObject.getString("errorCode");
					showResultDialog(errorCode, "", errorInfo, "",null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The taskId is passed through to the callback and selects between the silent check (0) and
	 * the interactive one (1).
	 */
	void mobileVersion(int taskId){
		JSONObject json = MobileService.mobileVersion(mobileVersion);
		String toDo = AppConfigUrl.MOBILEVERSION;
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(taskId, toDo, json, null, null);
	}
}
