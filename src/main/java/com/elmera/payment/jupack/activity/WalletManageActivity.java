/*
 * Card management screen for the card named by the id extra. Tapping the card row asks for
 * confirmation, then disables the row and calls deleteCardRelate with that id. tvRight opens the
 * loss-report tips screen with a plain startActivity. MyResultCallback re-enables the row on any
 * reply. On a successful task 0 it shows a dialog whose button calls AppManager.removeActivity(2,
 * null).
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 卡管理
 *
 */
@EActivity(R.layout.activity_wallet_manage)
public class WalletManageActivity extends BaseActivity {
	@ViewById
	ImageView ivBack,ivRight,ivIcon;
	@ViewById
	RelativeLayout relWalletInfo;
	@ViewById
	TextView tvRight,tvTitle,tvStatus,tvCardType,tvDescribe;
	@Extra
	String id;

	@AfterViews
	void iniView() {
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("卡管理");
		tvCardType.setText("删除钱包卡");
		tvDescribe.setText("删除后，可以通过重新添加卡恢复");
	}

	/**
	 * 删除钱包卡关联
	 * 
	 */
	void deleteCardRelate(String id) {
		ACLogOut.LogV("WalletManageActivity.deleteCardRelate()");
	}
	
	@Click
	void ivBack() {
		finish();
	}
	
	@Click
	void tvRight() {
		startActivity(new Intent(this, WalletLossTipsActivity_.class));
	}
	
	@Click
	void relWalletInfo() {
		showChoosetDialog("", "确定要删除卡片信息么", "", "", new ChooseDialogFragment.DialogClickListener() {
			
			@Override
			public void doPositiveClick(ChooseDialogFragment fragment) {
				// The row is made unclickable so a second confirmation cannot start another delete
				// while one is pending; the callback restores it.
				relWalletInfo.setClickable(false);
				deleteCardRelate(id);
			}
			@Override
			public void doNegativeClick(ChooseDialogFragment fragment) {
				fragment.dismiss();
			}
		});
	}

	/**
	 * 网络请求回调
	 * 
	 */
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// Re-enabled before parsing, so the row becomes usable again even when the reply is
			// null or unparsable.
			relWalletInfo.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
						if (bresult) {
							// Only taskId 0 is handled on success; a successful reply with any
							// other id produces no visible response.
							if(taskId == 0)
								showResultDialog("", "", "删除成功！", "", new ResultDialogFragment.DialogClickListener() {
									@Override
									public void doClick(ResultDialogFragment fragment) {
										fragment.dismiss();
										AppManager.removeActivity(2, null);
									}
								});
						}else {
							// getString throws when a field is missing, so such replies fall to
							// the JSON-exception toast.
							String errorInfo = obj.getString("errorMessage");
							String errorCode = obj.getString("errorCode");
							showResultDialog(errorCode, "", errorInfo, "", null);
						}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(WalletManageActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(WalletManageActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
