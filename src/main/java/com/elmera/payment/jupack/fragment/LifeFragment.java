/*
 * Shows the life-services tiles. Each tile opens a feature screen or shows a coming-soon toast,
 * and redirects to login when nobody is logged in. The member is cached in onResume from the
 * hosting MainActivity, so click handlers see the login state as of the last resume.
 */
package com.elmera.payment.jupack.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MainActivity;
import com.elmera.payment.jupack.activity.MobileRechargeActivity_;
import com.elmera.payment.jupack.activity.RealNameAuthActivity_;
import com.elmera.payment.jupack.activity.RedPacketActivity_;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.PersonMember;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_life)
public class LifeFragment extends Fragment {
	@ViewById
	LinearLayout telephoneRecharge, groupBuy, fullWallet, sst, redPacket,
			gift, comments;
	@ViewById
	TextView tvTitle;
	AppContext appContext;

	PersonMember personMember;

	@AfterViews
	void initView() {
		tvTitle.setText(getString(R.string.life));
		appContext = (AppContext) getActivity().getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast assumes the host is MainActivity; re-reading on each resume picks up a login
		// made elsewhere.
		personMember = ((MainActivity) getActivity()).appContext
				.getPersonMember();
	}

	/**
	 * Used by tiles with no screen yet: login when no member is cached, otherwise a coming-soon
	 * toast.
	 */
	public void showView() {

		if (personMember == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			ViewUtil.showShortToast(getActivity(), "敬请期待!");
		}
	}

	@Click
	void gift() {
		showView();
	}

	@Click
	void telephoneRecharge() {
 // Phone recharge needs only a login, with no real-name check.
 if (personMember == null) {
	 
	startActivity(new Intent(getActivity(), LoginActivity_.class));
 } 
 else
	 startActivity(new Intent(getActivity(), MobileRechargeActivity_.class));

	}

	@Click
	void groupBuy() {
		showView();

	}

	@Click
	void fullWallet() {
		showView();

	}

	@Click
	void sst() {
		showView();
	}

	@Click
	void redPacket() {
		if (personMember == null) {
			startActivity(new Intent(getActivity(), LoginActivity_.class));
		} else {
			// Login is checked on the cached member, but verification reads the member currently
			// held by appContext.
			if (!appContext.getPersonMember().nameAuthentication) {
				goRealNameAuth();
			} else {
				startActivity(new Intent(getActivity(), RedPacketActivity_.class));
			}
		}
	}

	@Click
	void comments() {
		showView();

	}

	// 判断手机是否安装某个应用
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// Scans every installed package in order, ignoring case; returns false when the list is
		// empty or no name matches.
		boolean isInstalled = false;
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	/**
	 * Same dialog as the home screen's gate: the positive button opens real-name verification, and
	 * both buttons dismiss it.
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
