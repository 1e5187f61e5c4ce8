/*
 * Screen for a release-pass application. It binds its views and posts a query to
 * /releasepass/releasePassApplyQuery.do through MutiTask, with the loading dialog showing until
 * MyResultCallback runs. When the reply reports an existing application (applyBool), the callback
 * hides the apply section and fills the status section with the apply time, goods, photos loaded
 * by downImg and a status label. Otherwise it shows the apply section. Server errors go to the
 * result dialog, while bad JSON and a null reply go to toasts. The apply button opens
 * FXSQActivity.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FXActivity extends BaseActivity implements View.OnClickListener {

	TextView title, goods, sq_time;

	Button fxSQ, fxStatus;

	LinearLayout fxBack, sq, layout_status;

	/**
	 * Six image view ids. downImg shows the i-th address in arrid[i], so these six slots bound how
	 * many photos can appear.
	 */
	int[] arrid = { R.id.src_1, R.id.src_2, R.id.src_3, R.id.src_4, R.id.src_5,
			R.id.src_6 };
	/**
	 * Created in onCreate before init() starts the query, so it exists by the time the reply
	 * reaches downImg.
	 */
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fx);

		mBitmapUtils = new BitmapUtils(this);

		init();
	}

	/**
	 * The views must be bound before the query starts, because the callback writes straight into
	 * them.
	 */
	private void init() {
		sq_time = (TextView) findViewById(R.id.sq_time);

		fxStatus = (Button) findViewById(R.id.fxStatus);
		goods = (TextView) findViewById(R.id.goods);
		fxSQ = (Button) findViewById(R.id.fxSQ);
		fxBack = (LinearLayout) findViewById(R.id.fxBack);
		sq = (LinearLayout) findViewById(R.id.sq);
		layout_status = (LinearLayout) findViewById(R.id.layout_status);

		title = (TextView) findViewById(R.id.title);

		fxBack.setOnClickListener(this);
		fxSQ.setOnClickListener(this);

		// Sends the query as soon as the views are ready, so the screen opens in whichever section
		// the reply chooses.
		eleasePassApplyQuery();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fxBack:
			finish();
			break;

		case R.id.fxSQ:
			startActivity(new Intent(FXActivity.this, FXSQActivity.class));

			break;

		default:
			break;
		}
	}

	/**
	 * 查询放行申请
	 */

	private void eleasePassApplyQuery() {
		JSONObject json = service.releasePassImage();
		String toDo = "/releasepass/releasePassApplyQuery.do";

		MutiTask task = new MutiTask(FXActivity.this,
				new MyResultCallback());
		// The reply comes back through MyResultCallback. showProgress right after puts up the
		// loading dialog, and the callback's stopProgress closes it.
		task.execute(1, toDo, json, null, null);
		showProgress();
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			ACLogOut.LogV("放行查詢：" + result);
			// Called before any branch, so the dialog closes on success, on error and on an
			// exception.
			stopProgress();
			// A null result is treated as a network failure and shown with the http_exception
			// toast.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");

					if (bresult) {
						JSONObject returnObject = obj
								.getJSONObject("returnObject");
						boolean applyBool = returnObject.getBoolean("applyBool");
						// True means an application already exists, so the apply section is
						// swapped for the status section.
						if (applyBool) {
							sq.setVisibility(View.GONE);
							layout_status.setVisibility(View.VISIBLE);
							title.setText("放行申请查询");
							JSONObject object = returnObject
									.getJSONObject("detail");
							String time = object.getString("applyTime");
							sq_time.setText(time);

							String good = object.getString("goods");
							goods.setText(good);

							JSONArray array = object
									.getJSONArray("addressList");
							downImg(array);
							String status = object.getString("status");
							// Only these two exact status strings change the button; any other
							// status leaves its layout text and colour as they are.
							if (status.equals("已申请")) {
								fxStatus.setText("等待审核");
								fxStatus.setTextColor(getResources().getColor(R.color.black));
							}

							if (status.equals("已审核")) {
								fxStatus.setText("审核通过");
								fxStatus.setTextColor(getResources().getColor(R.color.green));
							}

						} else {
							sq.setVisibility(View.VISIBLE);
							layout_status.setVisibility(View.GONE);
							title.setText("放行申请");
						}

					} else {
						// A false result makes the server's errorMessage and errorCode appear in
						// the result dialog.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(FXActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(FXActivity.this,
						getString(R.string.http_exception));
			}
		}
	}

	/**
	 * Uses the add-photos drawable both while loading and on failure. Each address i makes
	 * arrid[i] visible and loads into it. Views past the array length keep their layout
	 * visibility, and an empty array changes nothing.
	 */
	public void downImg(JSONArray arr) {
		BitmapDisplayConfig mBitmapDisplayConfig = new BitmapDisplayConfig();
		Drawable mDrawable = getResources().getDrawable(
				R.drawable.button_add_photos);
		mBitmapDisplayConfig.setLoadFailedDrawable(mDrawable);
		mBitmapDisplayConfig.setLoadingDrawable(mDrawable);

		if (arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {

				ImageView img = (ImageView) findViewById(arrid[i]);
				img.setVisibility(View.VISIBLE);
				// Each entry has its own try, so a bad address at one index does not stop the rest
				// from loading.
				try {

					mBitmapUtils.display(img, arr.getString(i),
							mBitmapDisplayConfig);

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}
	}

}
