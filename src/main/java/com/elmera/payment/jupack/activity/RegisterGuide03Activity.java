/*
 * Final step of registration: it collects the member's name, certificate type and certificate
 * number, registers the member, then logs the same member in. The extras carry the earlier steps'
 * data (processCode, mobileNumber, loginPswd, smsCode, pay_pswd), and personalRegister sends them
 * with the form values as task 0. MyResultCallback handles both tasks: a successful task 0 starts
 * the login as task 1. A successful task 1 stores the session in SharedPreferences and routes to
 * gesture setup or the main screen. The certificate-type popup only changes certTypeCode and the
 * label text.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.Token;
import com.elmera.payment.jupack.common.util.DensityUtil;
import com.elmera.payment.jupack.common.util.SerializableUtil;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.LoginInfo;
import com.elmera.payment.jupack.widget.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_guide3)
public class RegisterGuide03Activity extends BaseActivity implements View.OnClickListener{

	@ViewById ImageView ivBack;
	@ViewById TextView tvTitle;
	@ViewById Button btNext;
	@ViewById TextView tvRight;
	@ViewById ClearEditText memberName,cardNo;
	@ViewById TextView certType;

	@Extra String processCode,mobileNumber,loginPswd,smsCode,pay_pswd;

	/**
	 * Starts as "I_CARD" to match the default choice; onClick switches it between "I_CARD" and
	 * "O_CERT", and personalRegister sends the current value.
	 */
	String certTypeCode = "I_CARD";
	PopupWindow popupWindow;
	boolean spinnerOpen = true;
	MyResultCallback callback;

	@AfterViews void initView(){
		tvTitle.setText("用户注册 3/3");
		ivBack.setVisibility(View.VISIBLE);
		callback  = new MyResultCallback(); 
	}

	@Click void certType(){
		openPwdLimit();
	}

	/**
	 * Opens the certificate-type dropdown under certType and turns its right-hand arrow to the
	 * open image; onClick or a touch on the popup's content closes it again.
	 */
	void openPwdLimit(){
		//下拉式按钮显示为展开状态
		Drawable drawable=getResources().getDrawable(R.drawable.iv_popwindow_open);
		// setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to the
		// minimum size first or the arrow would have no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		certType.setCompoundDrawables(null, null, drawable, null);

		//显示下拉布局
		View view=getLayoutInflater().inflate(R.layout.item_cert_type_popwindow, null,false);
		// The popup is 100dp wide with wrap-content height; the final true makes it focusable.
		popupWindow=new PopupWindow(view, DensityUtil.dp2px(this, 100),ViewGroup.LayoutParams.WRAP_CONTENT,true);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
					Drawable drawable=getResources().getDrawable(R.drawable.iv_popwindow_close);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					certType.setCompoundDrawables(null, null, drawable, null);
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});

		Button certTypeCode1=(Button) view.findViewById(R.id.certTypeCode1);
		certTypeCode1.setOnClickListener(this);
		Button certTypeCode2=(Button) view.findViewById(R.id.certTypeCode2);
		certTypeCode2.setOnClickListener(this);

		// Anchored below certType with a 1dp vertical gap.
		popupWindow.showAsDropDown(certType, 0, DensityUtil.dp2px(this, 1));
	}

	@Override
	public void onClick(View v) {
		// Both options close the popup and restore the closed arrow, so the drawable is prepared
		// once before the switch.
		Drawable drawable=getResources().getDrawable(R.drawable.iv_popwindow_close);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		switch (v.getId()) {
		case R.id.certTypeCode1: 
			popupWindow.dismiss();
			certTypeCode="I_CARD";
			certType.setText(" 身份证");
			certType.setCompoundDrawables(null, null, drawable, null);
			break;
		case R.id.certTypeCode2:
			popupWindow.dismiss();
			certTypeCode="O_CERT";
			certType.setText(" 护照");
			certType.setCompoundDrawables(null, null, drawable, null);
			break;
		}
	}

	@Click void ivBack(){
		finish();
	}

	@TextChange void memberName(){
	}
	@TextChange void cardNo(){
		// The button is enabled once the number passes 10 characters, for example at 11. Nothing
		// in this class sets it back to disabled when the text gets shorter.
		if(cardNo.getText().toString().length()>10){
			isCanNext();
		}
	}

	void isCanNext(){
			btNext.setEnabled(true);
	}

	/**
	 * Sent as task 1, so the callback's taskId 1 branch handles the login reply.
	 */
	void personalLogin(String userID, String password){
		JSONObject json = service.personalLogin(userID,password);
		String toDo = "/login.do";
		MutiTask task = new MutiTask(RegisterGuide03Activity.this, callback);
		task.execute(1, toDo, json, null, null);
	}

	/**
	 * Sent as task 0; the callback's success branch for task 0 chains into personalLogin with
	 * mobileNumber and loginPswd.
	 */
	void personalRegister(){
		JSONObject json = service.personalRegister(mobileNumber,smsCode,processCode,memberName.getValue(),certTypeCode,cardNo.getValue(),loginPswd,pay_pswd);
		String toDo = "/member/personRegister.do";
		MutiTask task = new MutiTask(RegisterGuide03Activity.this, callback);
		task.execute(0, toDo, json, null, null);
	}

	@Click void btNext(){
		personalRegister();
	}

	/**
	 * Shared by both tasks and told apart by taskId; every reply must hold a boolean "result" or
	 * the catch block shows the JSON error toast.
	 */
	class MyResultCallback implements AsyncTaskCallback{

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			if(result != null){
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if(bresult){
						if(taskId==0){
							personalLogin(mobileNumber,loginPswd);
						}else if(taskId == 1 && !obj.get("returnObject").equals(null)){
							JSONObject returnObj = obj.getJSONObject("returnObject");
							JSONObject token = returnObj.getJSONObject("token");
							Gson gson = new Gson();
							LoginInfo info = gson.fromJson(returnObj.toString(), LoginInfo.class);
							Token tokenInfo = gson.fromJson(token.toString(), Token.class);
							// The login info and the token are each serialized to a string and
							// stored under their own keys, and the password is stored separately.
							SharedPreferencesUtil.saveData(RegisterGuide03Activity.this, "logininfo", SerializableUtil.obj2Str(info));
							SharedPreferencesUtil.savaPwd(RegisterGuide03Activity.this, loginPswd);
							SharedPreferencesUtil.saveData(RegisterGuide03Activity.this, "tokeninfo", SerializableUtil.obj2Str(tokenInfo));
							// Records the login time as 14 digits, year through second.
							SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
							String lastLoginDate=s.format(new Date());
							SharedPreferencesUtil.saveData(RegisterGuide03Activity.this, "lastLoginDate", lastLoginDate);

							AppContext.isGestureValidity = true;
							// The gesture pattern is stored per member under "lockPattern_" plus
							// memberNo; the "" default means no pattern, which leads to
							// GestureSetupActivity_.
							String lockPattern = (String)SharedPreferencesUtil.getData(RegisterGuide03Activity.this, "lockPattern_"+((AppContext)getApplication()).getPersonMember().memberNo, "");
							if(lockPattern.isEmpty()){
								startActivity(new Intent(RegisterGuide03Activity.this,GestureSetupActivity_.class));
								finish();
							}else{
								AppContext appcontext = (AppContext)getApplication(); // app全局变量
								appcontext.isGestureValidity = true;
								Intent intent=new Intent(RegisterGuide03Activity.this,MainActivity_.class);
								// CLEAR_TOP closes the activities above an existing MainActivity_
								// in the back stack.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					}else{
						// On failure the reply's errorCode and errorMessage go into the result
						// dialog.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "",null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RegisterGuide03Activity.this, getString(R.string.json_exception));
				}
			}else{
				ViewUtil.showShortToast(RegisterGuide03Activity.this, getString(R.string.http_exception));
			}
		}
	}
}
