/*
 * Drives the home screen. Each time the fragment resumes, it fills the member header and fires two
 * background requests: one for the latest trade and one for the new-message count. Both JSON
 * replies come back to a single shared callback, keyed by task ID. Click handlers send taps to
 * login, real-name verification or a feature screen, depending on whether a member is logged in
 * and verified. The tradeInfo field links the two halves: the trade reply sets it, it is cleared
 * when no member is present, and it is checked before the trade record screen opens.
 */
package com.elmera.payment.jupack.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.BankCardActivity_;
import com.elmera.payment.jupack.activity.FavorableActivity_;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MessageActivity_;
import com.elmera.payment.jupack.activity.MipcaActivityCapture;
import com.elmera.payment.jupack.activity.RealNameAuthActivity_;
import com.elmera.payment.jupack.activity.TradeRecordActivity_;
import com.elmera.payment.jupack.activity.TransferActivity_;
import com.elmera.payment.jupack.activity.UserInfoActivity_;
import com.elmera.payment.jupack.activity.UserQRCodeActivity_;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.TradeInfo;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends Fragment {
	@ViewById
	ImageView ivFastPay;
	@ViewById
	LinearLayout linFastPay;
	@ViewById
	Button btRichScan, btQrCode;
	@ViewById
	RelativeLayout relFavorable, relTransfer, relRecharge, linTrade, relMessage;
	@ViewById
	CircleImageView ivHeadPhoto;
	@ViewById
	TextView txUserName, txPhoneNum, txDate, txBusiness, txAmount, txStatus,
			tvMessageTag;
	@ViewById
	Button btMore;

	@ViewById
	LinearLayout linUserInfo;
	@ViewById
	TextView tvFavorableTag;

	/**
	 * Latest trade parsed from the task 0 reply. It stays null until a reply has at least one row,
	 * and is reset to null when no member is logged in.
	 */
	TradeInfo tradeInfo;
	String lastDate;
	MobileService service;
	AppContext appContext;
	MyResultCallback callback;
	/**
	 * Records whether ivFastPay last showed the fast-pay panel, so the next tap there does the
	 * opposite.
	 */
	boolean openFastPay = false;

	/**
	 * AndroidAnnotations runs this once the layout is bound, before onResume, so initView can rely
	 * on these three fields; the one callback instance serves both requests.
	 */
	@AfterViews
	void initData() {
		appContext = (AppContext) getActivity().getApplication();
		service = MobileService.getInstance(getActivity());
		callback = new MyResultCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume, not once at view creation, picks up a login or logout made
		// in another screen.
		initView();
	}

	void initView() {
		if (appContext.getPersonMember() != null) {
			lastDate = (String) SharedPreferencesUtil.getData(getActivity(),
					"lastDate", "");
			tradeQuery();
			marketingActivityAndMessage();
			// An empty member name shows a placeholder label saying the account is not real-name
			// verified.
			txUserName
					.setText(appContext.getPersonMember().memberName.isEmpty() ? "未实名认证"
							: appContext.getPersonMember().memberName);
			txPhoneNum.setText(appContext.getPersonMember().mobile);
			// The photo URL joins the configured base URL, the headImage path and the query text
			// that MobileService.getContent builds from the member number; Picasso shows the
			// default head icon until the image loads or if it fails.
			String photoUrl = getString(R.string.url_debug);
			photoUrl += "/member/headImage.do?";
			photoUrl += new MobileService(getActivity())
					.getContent(appContext.getPersonMember().memberNo);

			Picasso picasso = Picasso.with(getActivity());
			picasso.load(photoUrl).placeholder(R.drawable.home_ic_head)
					.into(ivHeadPhoto);
			// Keeps the More button shown on return when a trade was already loaded; the fresh
			// reply may also show it.
			if (tradeInfo != null) {
				btMore.setVisibility(View.VISIBLE);
			}
		}
		if (appContext.getPersonMember() == null) {
			btMore.setVisibility(View.INVISIBLE);
			txBusiness.setText("暂无账单");
			// The last member's header and trade are not shown, nor the trade opened, for no member.
			tradeInfo = null;
			txAmount.setText("");
			txDate.setText("");
			txStatus.setText("");
			txUserName.setText("");
			txPhoneNum.setText("");
			ivHeadPhoto.setImageDrawable(null);
		}
	}

	/**
	 * Task ID 0 routes the reply to the trade branch of MyResultCallback, which uses only the
	 * first row.
	 */
	void tradeQuery() {
		JSONObject json = service.tradeQuery(0, 1);
		String toDo = "/trade/tradeBill.do";
		MutiTask task = new MutiTask(getActivity(), callback);
		task.execute(0, toDo, json, null, null);
	}

	/**
	 * Task ID 1 routes the reply to the message-count branch; this needs a logged-in member for
	 * the member number.
	 */
	void marketingActivityAndMessage() {
		JSONObject json = service.newMessageCount(appContext.getPersonMember()
				.memberNo);
		String toDo = "/msg/newMessageCount.do";
		MutiTask task = new MutiTask(getActivity(), callback);
		task.execute(1, toDo, json, null, null);
	}

	/**
	 * Handles both replies. A null body means the HTTP call failed; a false result shows the
	 * server's error code and message in a dialog; any parse or cast failure lands in the catch
	 * and shows a JSON error toast.
	 */
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskID, String jsonStr, Object extras) {
			// A reply can arrive after the fragment is detached, when views, getResources and
			// getString can no longer be used, so the result is dropped.
			if (!isAdded()) {
				return;
			}
			if (jsonStr != null) {
				try {
					JSONObject obj = new JSONObject(jsonStr);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.NULL equals null, so a JSON null returnObject skips both
						// branches and leaves the screen as it was.
						if (!obj.get("returnObject").equals(null)) {
							switch (taskID) {
							case 0:
								JSONArray tradeArray = (JSONArray) obj
										.getJSONObject("returnObject").get(
												"rows");
								if (tradeArray.length() == 0) {
									txBusiness.setText("暂无账单");
								} else {
									Gson gson = new Gson();
									// Only the first row becomes a TradeInfo; a rows array of
									// length 3 still shows just rows[0].
									tradeInfo = gson.fromJson(
											tradeArray.get(0).toString(),
											TradeInfo.class);
									btMore.setVisibility(View.VISIBLE);
									String flag;
									String mark;
									// Income shows as a plus amount in orange; anything else shows
									// as a minus amount in green.
									if (tradeInfo.isInFlag()) {
										flag = "收入 | ";
										mark = "+";
										txAmount.setTextColor(getResources()
												.getColor(R.color.orange));
									} else {
										flag = "支出 | ";
										mark = "-";
										txAmount.setTextColor(getResources()
												.getColor(R.color.green));
									}
									txBusiness.setText(flag
											+ tradeInfo.getOrderName());
									txAmount.setText(mark + tradeInfo.getAmt());
									txDate.setText(tradeInfo.getTradeTime());
									txStatus.setText(tradeInfo.getStatus());
								}
								break;
							case 1:
								// Here returnObject is a plain number: a count of 0 clears the
								// message badge, and 5 shows "5". The favorable tag is always set
								// to a fixed text.
								int newmarketnum = obj.getInt("returnObject");
								tvFavorableTag.setText("暂无");
								tvMessageTag.setText(newmarketnum > 0 ? newmarketnum
										+ ""
										: "");
								break;
							}
						}
					} else {
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						ViewUtil.showResultDialog(getActivity(), errorCode, "",
								errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(getActivity(),
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(getActivity(),
						getString(R.string.http_exception));
			}
		}
	}

	@Click
	void linUserInfo() {
		// No member opens login; a member who is not real-name verified opens verification;
		// otherwise the profile screen opens.
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			if (!appContext.getPersonMember().nameAuthentication) {
				startActivity(new Intent(getActivity(),
						RealNameAuthActivity_.class));
			} else {
				startActivity(new Intent(getActivity(), UserInfoActivity_.class));
			}
		}
	}

	@Click
	void ivFastPay() {
		// Same login and verification gate as recharge and transfer; only a verified member can
		// toggle the fast-pay panel.
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			if (!appContext.getPersonMember().nameAuthentication) {
				goRealNameAuth();
			} else {
				if (openFastPay) {
					linFastPay.setVisibility(View.GONE);
				} else {
					linFastPay.setVisibility(View.VISIBLE);
				}
				openFastPay = openFastPay ? false : true;
			}
		}
	}

	@Touch
	void linFastPay() {
		linFastPay.setVisibility(View.GONE);
	}

	@Click
	void btRichScan() {
		Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
		// Request code 0 tags the scan activity's result; the panel is hidden so it is not left
		// open on return.
		startActivityForResult(intent, 0);
		linFastPay.setVisibility(View.GONE);
	}

	@Click
	void btQrCode() {
		startActivity(new Intent(getActivity(), UserQRCodeActivity_.class));
		linFastPay.setVisibility(View.GONE);
	}

	@Click
	void btMore() {
		// With no trade loaded there is nothing to list, so the tap does nothing.
		if (tradeInfo != null) {
			startActivity(new Intent(getActivity(), TradeRecordActivity_.class));
		}
	}

	@Click
	void linTrade() {
		if (tradeInfo != null) {
			startActivity(new Intent(getActivity(), TradeRecordActivity_.class));
		}
	}

	@Click
	void ivHeadPhoto() {
		// Unlike linUserInfo, this sends a logged-in member to the profile screen whether verified
		// or not.
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			startActivity(new Intent(getActivity(), UserInfoActivity_.class));
		}
	}

	@Click
	void relFavorable() {
		startActivity(new Intent(getActivity(), FavorableActivity_.class));
	}

	@Click
	void relRecharge() {
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			if (!appContext.getPersonMember().nameAuthentication) {
				goRealNameAuth();
			} else {
				Intent intent = new Intent(getActivity(),
						BankCardActivity_.class);
				// Starts the bank card screen with comeFrom set to recharge.
				intent.putExtra("comeFrom", "recharge");
				startActivity(intent);
			}
		}
	}

	@Click
	void relMessage() {
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			startActivity(new Intent(getActivity(), MessageActivity_.class));
		}
	}

	@Click
	void relTransfer() {
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			if (!appContext.getPersonMember().nameAuthentication) {
				goRealNameAuth();
			} else {
				startActivity(new Intent(getActivity(), TransferActivity_.class));
			}
		}
	}

	/**
	 * Shared by the fast-pay, recharge and transfer gates: the dialog offers to open real-name
	 * verification, and either button dismisses it.
	 */
	void goRealNameAuth() {
		ViewUtil.showChoosetDialog(getActivity(), "",
				getString(R.string.realname_hint), "",
				getString(R.string.home_goauth),
				new ChooseDialogFragment.DialogClickListener() {
					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						startActivity(
								new Intent(getActivity(),
										RealNameAuthActivity_.class));
						dialog.dismiss();
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
	}
}
