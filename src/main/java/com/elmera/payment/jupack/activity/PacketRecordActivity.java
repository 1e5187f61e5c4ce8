/*
 * Shows a distributed red-packet record with its totals and remaining balance, and lets the user
 * stop the distribution. Both summary lines come from HTML format-string resources and start at
 * zero. Stopping asks for confirmation in a dialog, then posts a request for the distribution id
 * through MutiTask. MyResultCallback parses the JSON reply: success shows a dialog that closes the
 * screen, failure shows the server's error code and message, and network or parse failures each
 * get their own toast.
 */
package com.elmera.payment.jupack.activity;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_redpacket_record)
public class PacketRecordActivity extends BaseActivity {

	@ViewById
	TextView tvTitle;

	@ViewById
	ImageView ivBack;

	@ViewById
	TextView redpacketTotality;

	@ViewById
	TextView redpacketBalances;

	@ViewById
	Button stopDistributing;

	/**
	 * Intent extra naming the distribution; it is passed unchanged into the stop request.
	 */
	@Extra
	String distributeId;
	
	@AfterViews
	void initView() {
		tvTitle.setText(R.string.redpacket_title_distributed);
		ivBack.setVisibility(View.VISIBLE);
		initData();
	}
	

	/**
	 * Fills both summary lines with zero placeholders.
	 */
	private void initData() {
		setRedpacketTotality("0", "0", "0.00");
		setRedpacketBalances("0", "0.00");
	}

	/**
	 * The three arguments fill the resource's format specifiers in order, and the result is parsed
	 * as HTML so the resource text can carry markup.
	 */
	void setRedpacketTotality(String totality, String Bprice,String amount){
		String sTotality=getResources().getString(R.string.redpacket_totality);
		sTotality=String.format(sTotality, totality,Bprice, amount);
		redpacketTotality.setText(Html.fromHtml(sTotality));
	}
	void setRedpacketBalances(String number,String amount){
		String sAmonut=getResources().getString(R.string.redpacket_balances);
		// Each value is wrapped in a font tag before formatting, so "3" becomes <font
		// color="#ff5b5c">3</font> and renders in that colour once parsed by Html.fromHtml.
		sAmonut=String.format(sAmonut, "<font color=\"#ff5b5c\">"+number+"</font>","<font color=\"#ff5b5c\">"+amount+"</font>");
		redpacketBalances.setText(Html.fromHtml(sAmonut));
	}
	
	@Click
	void ivBack() {
		finish();
	}

	@Click
	void stopDistributing() {
		showChoosetDialog("", "确认终止发红包？","", "", new ChooseDialogFragment.DialogClickListener() {
			
			@Override
			public void doPositiveClick(ChooseDialogFragment chooseDialogFragment) {
				postStopDistribute(distributeId);
			}
			
			@Override
			public void doNegativeClick(ChooseDialogFragment chooseDialogFragment) {
				chooseDialogFragment.dismiss();
			}
		});
	}
	
	void postStopDistribute(String distributeId) {

		// The service builds the JSON request body for this distribution id.
		JSONObject json = service.stopDistribute(distributeId);
		String toDo = "/redpackets/receive.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 0 comes back as taskId in MyResultCallback.resultOperate when the request
		// completes.
		task.execute(0, toDo, json, null, null);
	}

	/** http请求回调结果 */
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// A null result means the HTTP request failed; it goes to the http_exception toast in
			// the else branch.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if(bresult)
					{
						// obj.get throws if the key is absent, which falls into the catch. A JSON
						// null returnObject equals Java null under org.json, so that case shows
						// nothing at all.
						if (!obj.get("returnObject").equals(null)) {
							obj.getJSONObject("returnObject");
							showResultDialog("", "终止成功", "请在提现账户，核对您的金额", "", new ResultDialogFragment.DialogClickListener() {
								
								@Override
								public void doClick(ResultDialogFragment resultDialogFragment) {
									finish();
								}
							});
							 
						}
					}else{
						// getString throws if either key is missing, which ends in the
						// json_exception toast.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					// Any parse error or missing field lands here, so malformed replies only show
					// a toast and leave the screen open.
					e.printStackTrace();
					ViewUtil.showShortToast(PacketRecordActivity.this, PacketRecordActivity.this.getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(PacketRecordActivity.this, PacketRecordActivity.this.getString(R.string.http_exception));
			}
		}

	}
}
