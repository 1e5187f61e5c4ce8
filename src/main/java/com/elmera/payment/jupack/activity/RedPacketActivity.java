/*
 * Red packet home screen that queries myRedPackets on every resume and on each refresh tap.
 * MyResultCallback fills in the withdrawable balance and records whether a distribution exists.
 * That hasRedpacket/redpacketInfo state decides whether Distribute opens the existing distribution
 * or the creation screen, and redpacketInfo is handed to the settings screen. Receiving goes
 * through a QR scan whose text must start with "[redpacket]"; the remainder is decrypted and
 * passed to the receive screen.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.AESEncryptor;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.RedPacketInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 红包 首页
 *
 */
@EActivity(R.layout.activity_redpacket)
public class RedPacketActivity extends BaseActivity {

	@ViewById
	ImageView ivBack, ivRefresh;

	@ViewById
	TextView tvTitle, redpacketSettings, withdrawable, distributedRecord,
			receivedRecord;

	@ViewById
	Button btDistribut, btReceive, btWithdraw;

	// 账户拥有的红包
	boolean hasRedpacket;
	/**
	 * Raw integer from the server, displayed only after StringUtil.divide100.
	 */
	int accountBalance;
	String accountNo;
	/**
	 * Parsed from the "distribute" object and null when there is none; the settings screen gets it
	 * whole and the distribution screen gets its id.
	 */
	RedPacketInfo redpacketInfo;

	@AfterViews
	void initView() {
		tvTitle.setText(R.string.redpacket);
		ivBack.setVisibility(View.VISIBLE);
		initData();
	}

	void initData() {
		// Placeholder shown until the first myRedPackets response replaces it.
		String amount = "0.00";
		String sWithdrawable = getResources().getString(
				R.string.redpacket_withdrawable);
		sWithdrawable = String.format(sWithdrawable, "<font color=\"#aabb00\">"
				+ amount + "</font>");
		withdrawable.setText(Html.fromHtml(sWithdrawable));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, so balance and distribution state pick up changes
		// made in the screens opened from here.
		myRedPackets();
	}
	
	void myRedPackets(){
		JSONObject json = service.myRedPackets();
		String toDo = "/redpackets/myRedPackets.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is treated as a scan; btReceive is the only startActivityForResult call in
		// this class.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// Codes without the "[redpacket]" prefix are rejected with a toast; for matching ones
			// only the text after the prefix is decrypted and forwarded.
			if (scanResult.startsWith("[redpacket]")) {
				String result = scanResult
						.substring("[redpacket]".length());

				// 解密
				result = AESEncryptor.decryptString(result);

				Intent intent = new Intent(this,
						RedPacketReceiveActivity.class);
				intent.putExtra("scanResult", result);
				startActivity(intent);
			} else {
				ViewUtil.showShortToast(this, "非法的二维码名片，请重新确认后扫描！");
			}
		}
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void btDistribut() {
		// Reflects the last myRedPackets response; before any response it is false, so Distribute
		// opens the creation screen.
		if (hasRedpacket) {
			Intent intent = new Intent(this,
					RedPacketDistributionActivity_.class);
			intent.putExtra("distributeId", redpacketInfo.id);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, RedPacketAdditionActivity_.class));
		}
	}

	@Click
	void btReceive() {
		Intent openCameraIntent = new Intent(this, MipcaActivityCapture.class);
		startActivityForResult(openCameraIntent, 0);
	}

	@Click
	void distributedRecord() {
		Intent intent = new Intent(this, RedPacketRecordActivity_.class);
		intent.putExtra("comeFrom", "distributed");
		startActivity(intent);
	}

	@Click
	void receivedRecord() {
		Intent intent = new Intent(this, RedPacketRecordActivity_.class);
		intent.putExtra("comeFrom", "received");
		startActivity(intent);
	}

	@Click
	void redpacketSettings() {
		Intent intent = new Intent(this, RedPacketSettingActivity_.class);
		intent.putExtra("redpacketInfo", redpacketInfo);
		startActivity(intent);
	}

	@Click
	void ivRefresh() {
		// Blocked until the response arrives; MyResultCallback makes it clickable again whether
		// the call succeeded or not.
		ivRefresh.setClickable(false);
		myRedPackets();
	}

	@Click
	void btWithdraw() {
		Intent intent = new Intent(this, RedPacketWithdrawActivity_.class);
		intent.putExtra("accountNo", accountNo);
		startActivity(intent);
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			ivRefresh.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.NULL equals null, so a JSON null returnObject is skipped; a
						// missing key instead throws and lands in the JSON error toast.
						if (!obj.get("returnObject").equals(null)) {
							JSONObject returnObj = obj
									.getJSONObject("returnObject");
							accountBalance = returnObj.getInt("accountBalance");
							String sWithdrawable = getResources().getString(
									R.string.redpacket_withdrawable);
							sWithdrawable = String.format(sWithdrawable,
									"<font color=\"#aabb00\">"
											+ StringUtil
													.divide100(accountBalance)
											+ "</font>");
							withdrawable
									.setText(Html.fromHtml(sWithdrawable));

							Object distribute = returnObj.get("distribute");
							// A JSON null "distribute" means no active red packet; a missing key
							// throws after the balance text has already been updated.
							if (distribute.equals(null)) {
								hasRedpacket = false;
								redpacketInfo = null;
							} else {
								hasRedpacket = true;
								Gson gson = new Gson();
								redpacketInfo = gson.fromJson(distribute.toString(), RedPacketInfo.class);
							}
						}
					} else {
						// 无红包
						if (taskId == 0) {
							// Every request here uses task id 0, so a false result always clears
							// hasRedpacket while redpacketInfo keeps its previous value.
							hasRedpacket = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketActivity.this,getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketActivity.this,getString(R.string.http_exception));
			}
		}
	}

}
