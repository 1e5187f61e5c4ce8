/*
 * Shows a received red packet's sender, amount and wish message, and lets the receiver post a
 * thank-you note for it. The intent extras are rendered once the views are bound. btOpen reveals
 * the reply panel, and btReply opens an edit dialog whose accepted text goes to receiveRemark,
 * which posts it to the server through MutiTask. MyResultCallback handles the reply: a true result
 * shows a dialog that closes the screen when clicked, while a missing reply or unparsable JSON
 * shows a toast.
 */
package com.elmera.payment.jupack.activity;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.EditDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_redpacket_success)
public class RedPacketReceiveSuccessActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView redpacketSender;
	@ViewById
	TextView distributeAmount;
	@ViewById
	TextView wishes;
	@ViewById
	Button btOpen;
	@ViewById
	FrameLayout relReply;
	@ViewById
	Button btReply;
	@ViewById
	TextView distributeSender;
	/**
	 * Identifies the packet in the thank-you request that receiveRemark sends.
	 */
	@Extra
	String distributeId;
	/**
	 * Parsed with Float.parseFloat in initView, so a null or non-numeric value throws there.
	 */
	@Extra
	String amt;
	@Extra
	String distributeName;
	@Extra
	String distributeRemark;
	@AfterViews
	void initView(){
		tvTitle.setText(R.string.receive);
		ivBack.setVisibility(View.VISIBLE);
		String sender = getString(R.string.redpacket_sender);
		// The sender name is wrapped in a font tag before it is substituted, so the resource's
		// placeholder receives HTML that Html.fromHtml renders coloured; both sender views get the
		// same text.
		sender = String.format(sender, "<font color=\"#aabb00\">" + distributeName + "</font>");
		redpacketSender.setText(Html.fromHtml(sender));
		distributeSender.setText(Html.fromHtml(sender));
		
		String amount = getString(R.string.amount);
		// The parsed amount goes through StringUtil.divide100 and is coloured the same way before
		// it fills the amount resource's placeholder.
		amount = String.format(amount, "<font color=\"#dd7e6b\">"+ StringUtil.divide100(Float.parseFloat(amt))+ "</font>");
		distributeAmount.setText(Html.fromHtml(amount));
		wishes.setText(distributeRemark);
	}
	@Click
	void ivBack(){
		finish();
	}

	/**
	 * Builds the request body through the inherited service object and posts it asynchronously;
	 * the reply arrives in MyResultCallback, which also stops the progress started before this
	 * call. The callback reads neither task id 0 nor the null extras.
	 */
	void receiveRemark(String id, String Remark) {
		JSONObject json = service.receiveRemark(id, Remark);
		String toDo = "/redpackets/receiveRemark.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}
	@Click
	void btOpen(){
		relReply.setVisibility(View.VISIBLE);
	}

	@Click
	void btReply(){
		String title = "留言答谢";
		String content = "";
		ViewUtil.showEditDialog(RedPacketReceiveSuccessActivity.this, title, content, new EditDialogFragment.DialogClickListener() {
			@Override
			public void doPositiveClick(EditDialogFragment dialog) {
				// An empty entry only shows a toast, and nothing is sent.
				if (dialog.getText().length() == 0) {
					ViewUtil.showShortToast(RedPacketReceiveSuccessActivity.this, "请输入留言内容");
				} else {
					String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
					Pattern pattern = Pattern.compile(reg);// 特殊字符处理
					Matcher matcher = pattern.matcher(dialog.getText().toString());
					// matches() requires the entire text to match reg, not just a prefix. Only
					// then is the remark sent; otherwise a toast is shown and nothing is posted.
					boolean b = matcher.matches();
					if (b) {
						// The progress shown here is stopped at the start of
						// MyResultCallback.resultOperate.
						showProgress();
						receiveRemark(distributeId ,dialog.getText().toString());
					}else {
						Toast.makeText(RedPacketReceiveSuccessActivity.this, "不支持表情输入", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void doNegativeClick(EditDialogFragment dialog) {
				// Cancelling the thank-you dialog closes the whole screen, not just the dialog.
				dialog.dismiss();
				finish();
			}
		});
	}
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// A null result means no response body came back. A body that is not JSON, or that
			// lacks a boolean result field, throws and lands in the catch block.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					Boolean bresult = obj.getBoolean("result");
					if (bresult) {
						showResultDialog("", "", "答谢成功！","", new ResultDialogFragment.DialogClickListener() {
							@Override
							public void doClick(ResultDialogFragment dialog) {
								dialog.dismiss();
								finish();
							}
						});
					} 
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketReceiveSuccessActivity.this, getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(RedPacketReceiveSuccessActivity.this, getString(R.string.http_exception));
			}
		}

	}

}
