/*
 * Shows the member's balance and `fumi` count. The screen first shows the values passed as extras,
 * then requests `personAccount` on every resume. `MyResultCallback` parses the JSON reply and
 * overwrites both text views when the reply reports success.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_asset)
public class UserAssetActivity extends BaseActivity {

	@ViewById
	TextView tvTitle,tvAmount,tvFumi;
	@ViewById
	ImageView ivBack;
	/**
	 * Both extras are shown only until the request answers; `amount` is displayed as passed, with
	 * no scaling.
	 */
	@Extra
	long fumi;
	@Extra
	String amount;
	@ViewById
	RelativeLayout relRecharge;
	/**
	 * One callback instance serves every request this screen sends.
	 */
	MyResultCallback callback = new MyResultCallback();

	@AfterViews
	void iniView(){
		tvTitle.setText(getString(R.string.user_asset));
		ivBack.setVisibility(View.VISIBLE);
		tvAmount.setText(String.valueOf(amount)+"元");
		tvFumi.setText(String.valueOf(fumi)+"个");
	}
	
	@Click
	void ivBack(){
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		personalAccount();
	}
	void personalAccount(){
		JSONObject json = service.personalAccount();
		String toDo = "/member/personAccount.do";
		MutiTask task = new MutiTask(this, callback);
		// Task id 0 is passed, but the callback does not check `taskId`.
		task.execute(0, toDo, json, null, null);
	}
	
	@Click
	void relRecharge(){
		Intent intent = new Intent(this,BankCardActivity_.class);
		intent.putExtra("comeFrom", "recharge");
		startActivity(intent);
	}
	private class MyResultCallback implements AsyncTaskCallback{

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// A null result leaves whatever is already shown.
			if(result != null){
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if(bresult){
						Object object = obj.get("returnObject");
						// `JSONObject.NULL.equals(null)` is true, so a JSON null `returnObject`
						// skips the update.
						if (!object.equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObject");
							// `accountAmount` arrives as a long and goes through
							// `StringUtil.divide100` before display, unlike the `amount` extra.
							String amount = StringUtil.divide100(returnObj.getLong("accountAmount"));
							tvAmount.setText(String.valueOf(amount)+"元");
							long fumi = returnObj.getLong("fumi");
							tvFumi.setText(String.valueOf(fumi)+"个");
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
