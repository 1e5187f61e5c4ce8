package com.elmera.payment.jupack.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.AddServiceActivity;
import com.elmera.payment.jupack.activity.BXActivity;
import com.elmera.payment.jupack.activity.FXActivity;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MessageActivity_;
import com.elmera.payment.jupack.activity.MobileRechargeActivity_;
import com.elmera.payment.jupack.activity.RealNameAuthActivity_;
import com.elmera.payment.jupack.activity.RedPacketActivity_;
import com.elmera.payment.jupack.activity.TakeOutActivity;
import com.elmera.payment.jupack.activity.TradeRecordActivity_;
import com.elmera.payment.jupack.activity.WebDetailActivity;
import com.elmera.payment.jupack.adapter.GuangaoAdapter;
import com.elmera.payment.jupack.adapter.HeaderAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.RequestCallBackEx;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.HeaderInfo;
import com.elmera.payment.jupack.entity.HeaderPagerJson;
import com.elmera.payment.jupack.entity.JiuJiuJson;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.LooperViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Home tab with a header pager and menu grid above an ad list. Every menu click needs a logged-in
 * member who has passed name verification.
 */
public class NewHomeFragment extends Fragment implements View.OnClickListener {
	private HttpUtils mHttpUtils = new HttpUtils();
	private HeaderAdapter mHeaderAdapter;
	private GuangaoAdapter adapter;
	private ListView mListView;
	private TextView more, title_String;
	LinearLayout baseMenuadd, showBill, showMessage, baseMenuMobile,
			baseMenuHB, baseMenuWY, baseMenuFX, baseMenuJS, baseMenuBGYP, baseMenuWM, baseMenuXWC, baseMenuDG;
	List<String> list = new ArrayList<String>();
	AppContext appContext;
	ImageView message;
	private DbUtils mDbUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onActivityCreated and the click handlers depend on these two, so they are set before any
		// view exists.
		mDbUtils = DbUtils.create(getActivity());
		appContext = (AppContext) getActivity().getApplication();
	}

	public void setIitle(TextView tv) {
		// When titleStatus is set, the fixed home title always wins. Otherwise the member's
		// platformName is used. A member with a null platformName leaves the text as it was.
		if (AppConfig.titleStatus) {
			tv.setText("首页");
		} else {
			if (appContext.getPersonMember() != null) {
				if (appContext.getPersonMember().platformName != null) {
					tv.setText(appContext.getPersonMember().platformName + "");
				}
			} else {
				tv.setText("首页");
			}
		}
	}

	/**
	 * Two pager pages, in this order: the first page, then recharge.
	 */
	private List<HeaderInfo> getData() {
		List<HeaderInfo> data = new ArrayList<HeaderInfo>();
		data.add(new HeaderInfo("云桥首页", URL.URL_FIRSTPAGE));
		data.add(new HeaderInfo("话费充值", URL.URL_RECHAGE));
		return data;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();
		title_String = (TextView) view.findViewById(R.id.title_String);
		setIitle(title_String);
		showBill = (LinearLayout) view.findViewById(R.id.showBill);
		showBill.setOnClickListener(this);
		showMessage = (LinearLayout) view.findViewById(R.id.showMessage);
		showMessage.setOnClickListener(this);
		message = (ImageView) view.findViewById(R.id.message);
		mListView = (ListView) view.findViewById(R.id.mListView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh);
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
		mSwipeRefreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN,
				Color.RED);

		mHeaderAdapter = new HeaderAdapter(getActivity());
		mHeaderAdapter.setData(getData());
		// Added before setAdapter below, because older Android ListView rejects headers added
		// after the adapter.
		mListView.addHeaderView(addHeader());

		adapter = new GuangaoAdapter(getActivity());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				String url = "";
				// The header occupies position 0, so rows 1 to 3 map to fixed links. Any other
				// position opens WebDetailActivity with an empty url.
				switch (position) {
				case 1:
					url = getString(R.string.url_sun);
					break;
				case 2:
					url = getString(R.string.url_run);
					break;
				case 3:
					url = getString(R.string.url_movie);
					break;
				default:
					break;
				}
				ACLogOut.LogE("url", position + " = " + url);
				intentNext(url);
			}
		});
		mListView.setAdapter(adapter);
		try {
			// Any failure reading or parsing list.json is only printed, and the screen stays
			// usable.
			String json = FileUtils.getData("list.json");
			pareseJson(json);
			mDbUtils.findAll(HeaderPagerJson.HeaderItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void intentNext(String url) {
		Intent intent = new Intent(getActivity(), WebDetailActivity.class);
		// Concatenating with "" turns a null url into the text "null".
		intent.putExtra("url", "" + url);
		getActivity().startActivity(intent);
	}

	private SwipeRefreshLayout mSwipeRefreshLayout;

	public int dp2px(int dp) {
		// Truncates rather than rounds. For example, 15 dp at density 1.5 gives 22 px, not 23.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pulling to refresh only stops the spinner at once.
			mSwipeRefreshLayout.setRefreshing(false);
		}
	};

	private View addHeader() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.menu_main, null);
		initViewFour(view);
		LooperViewPager mHeaderPage = (LooperViewPager) view
				.findViewById(R.id.pager);
		mHeaderPage.setAdapter(mHeaderAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) view
				.findViewById(R.id.indicator);
		indicator.setViewPager(mHeaderPage);
		indicator.setPageColor(Color.WHITE);
		indicator.setFillColor(Color.GRAY);
		return view;
	}

	public void initViewFour(View v) {
		more = (TextView) v.findViewById(R.id.more);
		baseMenuMobile = (LinearLayout) v.findViewById(R.id.baseMenuMobile);
		baseMenuHB = (LinearLayout) v.findViewById(R.id.baseMenuHB);
		baseMenuWY = (LinearLayout) v.findViewById(R.id.baseMenuWY);
		baseMenuFX = (LinearLayout) v.findViewById(R.id.baseMenuFX);
		baseMenuJS = (LinearLayout) v.findViewById(R.id.baseMenuJS);
		baseMenuBGYP = (LinearLayout) v.findViewById(R.id.baseMenuBGYP);
		baseMenuWM = (LinearLayout) v.findViewById(R.id.baseMenuWM);
		// 下午茶,代购
		baseMenuXWC = (LinearLayout) v.findViewById(R.id.baseMenuXWC);
		baseMenuDG = (LinearLayout) v.findViewById(R.id.baseMenuDG);
		baseMenuadd = (LinearLayout) v.findViewById(R.id.baseMenuadd);

		baseMenuadd.setOnClickListener(this);
		baseMenuMobile.setOnClickListener(this);
		baseMenuHB.setOnClickListener(this);
		baseMenuWY.setOnClickListener(this);
		baseMenuFX.setOnClickListener(this);
		more.setOnClickListener(this);
		baseMenuJS.setOnClickListener(this);
		baseMenuBGYP.setOnClickListener(this);
		baseMenuWM.setOnClickListener(this);
		baseMenuXWC.setOnClickListener(this);
		baseMenuDG.setOnClickListener(this);
		// The unread-message check runs each time the header is built, and only for a logged-in
		// member.
		marketingActivityAndMessage();
	}

	MobileService service = MobileService.getInstance(getActivity());

	public void requestData() {
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL.LIST_JIUJIU,
				mRequestCallBack);
	}

	private RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String msg) {
			mSwipeRefreshLayout.setRefreshing(false);
			Toast.makeText(getActivity(), "刷新失败，请检查网络!", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			mSwipeRefreshLayout.setRefreshing(false);
			// The toast is shown only while attached, because getActivity is null after detach.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public List<JiuJiuJson.JiuJiuItem> pareseJson(String jsonString) {

		if (jsonString != null) {
			// Malformed JSON makes fastjson throw to the caller. JSON without a list field yields
			// null.
			JiuJiuJson mBaiKe = JSON.parseObject(jsonString, JiuJiuJson.class);
			return mBaiKe.list;
		}
		return null;

	}

	public void requestHeadlerData() {
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL.VIEWPAGE_HEADER,
				mHeaderCallBack);
	}

	private RequestCallBackEx<HeaderPagerJson> mHeaderCallBack = new RequestCallBackEx<HeaderPagerJson>(
			HeaderPagerJson.class) {
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.i("info", "请求头部信息监听  ------>  失败。");
		}

		@Override
		public void onSuccess(HeaderPagerJson obj) {
			List<HeaderPagerJson.HeaderItem> list = obj.data;
			try {
				// A database failure here is printed and otherwise ignored.
				mDbUtils.saveOrUpdateAll(list);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.newhomefragment, container, false);
	}

	@Override
	public void onClick(View v) {
		// Order matters. No member goes to login, an unverified member gets the real-name prompt,
		// and only then does the clicked id choose a screen.
		if (appContext.getPersonMember() == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			if (!appContext.getPersonMember().nameAuthentication) {
				goRealNameAuth();
			} else {
				switch (v.getId()) {
				case R.id.baseMenuHB:
					startActivity(new Intent(getActivity(),
							RedPacketActivity_.class));
					break;
				case R.id.baseMenuJS:
					ViewUtil.showShortToast(getActivity(), "敬请期待!");
					break;
				case R.id.baseMenuBGYP:
					ViewUtil.showShortToast(getActivity(), "办公管理,敬请期待!");
					break;
				case R.id.baseMenuWM:
					Intent intentWM = new Intent(getActivity(),
							TakeOutActivity.class);
					intentWM.putExtra("typeId", 1);
					intentWM.putExtra("title", "外卖");
					startActivity(intentWM);
					break;
				case R.id.baseMenuFX:
					startActivity(new Intent(getActivity(),
							FXActivity.class));
					break;
				case R.id.baseMenuXWC:
					ViewUtil.showShortToast(getActivity(), "下午茶,敬请期待!");
					break;
				case R.id.baseMenuDG:
					ViewUtil.showShortToast(getActivity(), "代购,敬请期待!");
					break;
				case R.id.baseMenuadd:
					startActivity(new Intent(getActivity(),
							AddServiceActivity.class));
					break;
				case R.id.showBill:// 账单
					startActivity(new Intent(getActivity(),
							TradeRecordActivity_.class));
					break;
				case R.id.showMessage:// 消息
					startActivity(new Intent(getActivity(),
							MessageActivity_.class));
					break;
				case R.id.baseMenuMobile:
					startActivity(new Intent(getActivity(),
							MobileRechargeActivity_.class));
					break;
				case R.id.baseMenuWY:
					startActivity(new Intent(getActivity(),
							BXActivity.class));
					break;
				case R.id.more:
					intentNext(getString(R.string.url_more));
					break;
				default:
					break;
				}
			}
		}
	}

	void goRealNameAuth() {
		// The positive choice opens real-name authentication. Either choice dismisses the dialog.
		ViewUtil.showChoosetDialog(getActivity(), "", getString(R.string.realname_hint),
				"", getString(R.string.home_goauth),
				new ChooseDialogFragment.DialogClickListener() {

					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						startActivity(new Intent(getActivity(),
								RealNameAuthActivity_.class));
						dialog.dismiss();
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
	}

	void marketingActivityAndMessage() {
		if (appContext.getPersonMember() != null) {
			JSONObject json = service
					.newMessageCount(appContext.getPersonMember().memberNo);
			String toDo = "/msg/newMessageCount.do";
			new MutiTask(getActivity(), new MyResultCallback()).execute(0,
					toDo, json, null, null);
		}
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			ACLogOut.LogV(result);
			// The result can arrive after the fragment detaches. getResources and getString would
			// throw then, so nothing runs.
			if (isAdded()) {
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						boolean bresult = obj.getBoolean("result");
						// With org.json, equals(null) is true for JSONObject.NULL, so a JSON null
						// returnObject is skipped. A missing key throws and is caught below.
						if (bresult && !obj.get("returnObject").equals(null)) {
							int newmarketnum = obj.getInt("returnObject");
							// Only switches the icon to the unread badge. A count of zero never
							// switches it back.
							if (newmarketnum > 0) {
								message.setImageDrawable(getResources()
										.getDrawable(R.drawable.base_message_show));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A null result is reported as a network failure.
					ViewUtil.showShortToast(getActivity(),
							getString(R.string.http_exception));
				}
			}
		}
	}

}
