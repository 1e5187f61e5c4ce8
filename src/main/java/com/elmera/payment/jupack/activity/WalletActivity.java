/*
 * Shows one wallet card passed in as a WalletCardInfo extra, with its balance, status and a
 * management menu. Card state lives in the balance, lossStatus and changeStatus fields, which
 * MyResultCallback fills when task 0 answers; openMenu reads them to decide which of the unbind,
 * loss, unloss and fill buttons are enabled. Menu actions either open another screen or ask for
 * the payment password and call unBind, lossCard or removeLossCard, and replies for task ids 1 to
 * 3 update the screen or close it.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.DensityUtil;
import com.elmera.payment.jupack.common.util.MD5;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.WallCardStatus;
import com.elmera.payment.jupack.entity.WalletCardInfo;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.PayPwdEditDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Description: 钱包 -- 钱包
 */
@EActivity(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity implements View.OnClickListener{

    @ViewById
    TextView  txBalance;

    @ViewById
    TextView  tvTitle;
    @ViewById
    TextView  tvRight;
    @ViewById
    ImageView ivBack;

    @ViewById
    TextView tvStatus;
    @ViewById
    Button   btRecharge;

    /**
     * Card supplied by the caller; tvRight, btRecharge, btBill and the menu actions read its id,
     * cardNo, accountNo and realFlag, so it must be present.
     */
    @Extra
    WalletCardInfo info;

    @ViewById
    Button    btBill;
    @ViewById
    TextView  tvBalance;
    @ViewById
    ImageView ivLossFlag;
    /**
     * Set each time openMenu builds a popup and cleared by its touch listener; onClick dismisses
     * it before acting on a menu button.
     */
    PopupWindow popupWindow;

    @AfterViews
    void initView() {
        tvTitle.setText("富钱包");
        ivBack.setVisibility(View.VISIBLE);
        tvRight.setText("管理");
    }

    @Override
    protected void onResume() {
        super.onResume();
        findCardRelateDetail();
        showProgress();
    }

    void findCardRelateDetail() {
        ACLogOut.LogV("WalletActivity.findCardRelateDetail");
    }

    /**
     * unBind and lossCard each pass the password and a salt constant to MD5.get32MD5Twince and
     * then log the call; removeLossCard only writes a log line.
     */
    void unBind(String password) {
        MD5.get32MD5Twince(password, "SALT_PLACEHOLDER");
        ACLogOut.LogV("WalletActivity.unBind");
    }

    void lossCard(String id, String password) {
        MD5.get32MD5Twince(password, "SALT_PLACEHOLDER");
        ACLogOut.LogV("WalletActivity.lossCard");
    }

    void removeLossCard(String id, String password) {
        ACLogOut.LogV("WalletActivity.removeLossCard");
    }

    @Click
    void ivBack() {
        finish();
    }

    @Click
    void tvRight() {
        // A true realFlag opens the popup menu built from the current lossStatus; otherwise the
        // management screen opens with the card id.
        if (info.realFlag) {
            openMenu();
        } else {
            Intent intent = new Intent(WalletActivity.this, WalletManageActivity_.class);
            intent.putExtra("id", info.id);
            startActivity(intent);
        }
    }

    @Click
    void btRecharge() {
        Intent intent = new Intent(WalletActivity.this, WalletRechargeActivity_.class);
        intent.putExtra("cardNo", info.cardNo);
        startActivity(intent);
    }
    @Click
    void btBill() {
        Intent intent = new Intent(WalletActivity.this, WalletRecordActivity_.class);
        intent.putExtra("cardNo", info.cardNo);
        intent.putExtra("accountNo", info.accountNo);
        startActivity(intent);
    }

    void openMenu() {
        // A fresh view and a focusable PopupWindow 80 dp wide are created on each call, and the
        // field then points at the newest one.
        View view = getLayoutInflater().inflate(R.layout.item_popwindow, null, false);
        popupWindow = new PopupWindow(view, DensityUtil.dp2px(this, 80), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A touch reaching the popup's root view dismisses it and clears the field; returning
        // false leaves the event to normal handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        Button btUnBindCard = (Button) view.findViewById(R.id.btUnBindCard);
        btUnBindCard.setOnClickListener(this);
        Button btLossCard = (Button) view.findViewById(R.id.btLossCard);
        btLossCard.setOnClickListener(this);
        Button btUnLossCard = (Button) view.findViewById(R.id.btUnLossCard);
        btUnLossCard.setOnClickListener(this);
        Button btFillCard = (Button) view.findViewById(R.id.btFillCard);
        btFillCard.setOnClickListener(this);
        ViewUtil.setDrawableSize(this, 20, 20, 0, btUnBindCard, btLossCard, btUnLossCard, btFillCard);
        btUnBindCard.setEnabled(true);

        // Worked cases: lossStatus 0 enables unbind and loss; 1 ends with only unloss enabled; 2
        // enables unloss and fill but disables unbind; 3 enables loss and disables unbind.
        if (lossStatus != 1 && lossStatus != 2) {
            btLossCard.setEnabled(true);
        } else {
            btUnLossCard.setEnabled(true);
            if (lossStatus == 2) {
                btFillCard.setEnabled(true);
            }
        }

        // Any status other than 0 also hides the recharge button on the main screen, not just in
        // the menu.
        if (lossStatus != 0) {
            btRecharge.setVisibility(View.GONE);
        }


        if (lossStatus == 1) {
            btUnBindCard.setEnabled(false);
            btLossCard.setEnabled(false);
            btFillCard.setEnabled(false);
            btUnLossCard.setEnabled(true);
        }
        if (lossStatus == 2) {
            btUnBindCard.setEnabled(false);
        }
        if (lossStatus == 3) {
            btUnBindCard.setEnabled(false);
        }

        // changeStatus is read only when lossStatus is 2, so its null default before the first
        // reply is never touched for statuses 0, 1 or 3.
        if (lossStatus == 2 && !changeStatus.isEmpty()) {
            btUnBindCard.setEnabled(false);
            btLossCard.setEnabled(false);
            btUnLossCard.setEnabled(false);
            btFillCard.setEnabled(false);
        }
        // Anchored below the Manage text, shifted 15 dp down.
        popupWindow.showAsDropDown(tvRight, 0, DensityUtil.dp2px(this, 15));
    }

    @Override
    public void onClick(View view) {
        // Every case dismisses the popup first; the password cases call their request method only
        // for non-empty input and then show progress.
        switch (view.getId()) {
            case R.id.btUnBindCard:
                popupWindow.dismiss();
                showPayPwdEditDialog("请输入支付密码", "解绑后，该卡将不可再申请实名卡，但可以作为不记名卡继续使用，是否确定解绑？", "", "", new PayPwdEditDialogFragment.DialogClickListener() {
                    @Override
                    public void doNegativeClick(PayPwdEditDialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void doPositiveClick(PayPwdEditDialogFragment dialog) {
                        dialog.dismiss();
                        // Only an empty entry is rejected here; any other text is passed on as the
                        // password.
                        if (dialog.getText().length() == 0) {
                            showResultDialog("", "", "支付密码为六位数字！", "", null);
                        } else {
                            unBind(dialog.getText());
                            showProgress();
                        }
                    }
                });
                break;
            case R.id.btLossCard:
                popupWindow.dismiss();
                // The loss flow continues in onActivityResult, which asks for the password once
                // the tips screen returns.
                startActivityForResult(new Intent(WalletActivity.this, WalletLossTipsActivity_.class), AppConfig.REQUEST_CODE);

                break;
            case R.id.btUnLossCard:
                popupWindow.dismiss();
                showPayPwdEditDialog("请输入支付密码", "卡片解挂需2个工作日后才能生效！", "", "", new PayPwdEditDialogFragment.DialogClickListener() {
                    @Override
                    public void doNegativeClick(PayPwdEditDialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void doPositiveClick(PayPwdEditDialogFragment dialog) {
                        dialog.dismiss();
                        if (dialog.getText().length() == 0) {
                            showResultDialog("", "", "支付密码为六位数字！", "", null);
                        } else {
                            removeLossCard(info.id, dialog.getText());
                            showProgress();
                        }
                    }
                });
                break;
            case R.id.btFillCard:
                popupWindow.dismiss();
                // balance is the string set by the last task-0 reply; the positive button passes
                // it with the card id to the fill screen.
                showChoosetDialog("", "当前卡内余额为¥" + balance + "元，如无疑问请点击【确定】按钮进行余额转移，如有疑问可拨打客服电话 000000000000", "", "", new ChooseDialogFragment.DialogClickListener() {
                    @Override
                    public void doNegativeClick(ChooseDialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void doPositiveClick(ChooseDialogFragment dialog) {
                        Intent intent = new Intent(WalletActivity.this, WalletCardFillActivity_.class);
                        intent.putExtra("id", info.id);
                        intent.putExtra("balance", balance);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Formatted balance from the last task-0 reply, produced by StringUtil.divide100; null until
     * that reply arrives.
     */
    String balance;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, so returning from any activity started for a
        // result, a cancelled tips screen included, prompts for the password; posting to a Handler
        // defers the dialog until after onActivityResult returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showPayPwdEditDialog("请输入支付密码", "卡片挂失需2个工作日后才能生效！", "", "", new PayPwdEditDialogFragment.DialogClickListener() {
                    @Override
                    public void doNegativeClick(PayPwdEditDialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void doPositiveClick(PayPwdEditDialogFragment dialog) {
                        dialog.dismiss();
                        if (dialog.getText().length() == 0) {
                            showResultDialog("", "", "支付密码为六位数字！", "", null);
                        } else {
                            lossCard(info.id, dialog.getText());
                            showProgress();
                        }
                    }
                });
            }
        });
    }

    /**
     * Card state copied from the task-0 reply; lossStatus starts at 0 and changeStatus at null
     * until then, and the loss and unloss replies set lossStatus to 1 and 3 locally.
     */
    int    lossStatus;
    String changeStatus;

    /**
     * Dispatches on taskId: 0 refreshes the card display, 1 closes the screen, and 2 and 3 mark
     * loss or unloss as in progress. Every branch sits inside the returnObject null check, so a
     * successful reply with a JSON null returnObject changes nothing.
     */
    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, String result, Object mark) {
            stopProgress();
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        if (!obj.get("returnObject").equals(null)) {
                            if (taskId == 0) {
                                JSONObject returnObj = obj.getJSONObject("returnObject");
                                Gson gson = new Gson();
                                // This local info is a WallCardStatus and shadows the
                                // WalletCardInfo field of the same name within this block.
                                WallCardStatus info = gson.fromJson(returnObj.toString(), WallCardStatus.class);
                                txBalance.setText("卡内余额（" + info.time + "）");
                                balance = StringUtil.divide100(info.balance);
                                tvBalance.setText("￥" + balance);
                                lossStatus = info.lossStatus;
                                changeStatus = info.changeStatus;
                                tvStatus.setText(info.statusName);
                                // Worked cases: status 2 with empty changeStatus shows the lost
                                // badge; status 0 clears the badge and shows recharge; status 2
                                // with non-empty changeStatus clears the badge and shows recharge,
                                // then the next check hides it.
                                if (lossStatus == 2 && info.changeStatus.isEmpty()) {
                                    ivLossFlag.setImageResource(R.drawable.wallet_ic_lossed);
                                } else {
                                    ivLossFlag.setImageResource(R.color.transparent);
                                    btRecharge.setVisibility(View.VISIBLE);
                                }
                                if (lossStatus != 0) {
                                    btRecharge.setVisibility(View.GONE);
                                }
                            } else if (taskId == 1) {
                                finish();
                            } else if (taskId == 2) {
                                showResultDialog("", "", "挂失成功！", "", null);
                                tvStatus.setText("挂失处理中");
                                lossStatus = 1;
                            } else if (taskId == 3) {
                                showResultDialog("", "", "解挂成功！", "", null);
                                tvStatus.setText("解挂处理中");
                                lossStatus = 3;
                                ivLossFlag.setImageResource(R.color.transparent);
                            }
                        }
                    } else {
                        // Failure replies carry their text under errorInfo; if that key is
                        // missing, the JSON-error toast is shown instead.
                        String errorInfo = obj.getString("errorInfo");
                        showResultDialog("", "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(WalletActivity.this, getString(R.string.json_exception));
                }

            } else {
                ViewUtil.showShortToast(WalletActivity.this, getString(R.string.http_exception));
            }
        }
    }
}
