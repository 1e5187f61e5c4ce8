/*
 * Screen that withdraws account balance to a chosen bank card. On each resume it shows progress
 * and asks the PERSONALACCOUNT endpoint for the balance. The reply is passed through
 * StringUtil.divide100 and fills availableAmt and the highlighted balance text. Typing an amount
 * reloads the minimum and recomputes the fee from appContext.params. btNext checks the amount
 * against the balance and the minimum, then opens a PayConfirmFragment with a PayInfo holding the
 * amount and card id, tagged comeFrom=withdraw, and leaves the confirmation to that fragment.
 */
package com.elmera.payment.jupack.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppConfigUrl;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.newpay.BankCardInfo;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.PayInfo;
import com.elmera.payment.jupack.widget.PayConfirmFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_account_withdraw)
public class AccountWithdrawActivity extends BaseActivity {

    @ViewById
    ImageView ivBack;
    @ViewById
    Button btNext;
    @ViewById
    TextView tvTitle,txAvailableAmt,tvUserName, tvWithdrawFee, tvBankName,tvCardNo, etWithdrawAmount;

    /**
     * Created in initView, which runs before onResume, so it is set before the first
     * personalAccount() call and is shared by every later one.
     */
    MyResultCallback callback;
    /**
     * availableAmt stays null until the PERSONALACCOUNT reply arrives. withdrawMinAmt is set only
     * once the amount field holds a number and params is loaded.
     */
    String withdrawMinAmt,availableAmt; //最小提现额，可用余额
    float withdrawFee;//提现费用
    @Extra
    BankCardInfo bankcardinfo;

    @AfterViews
    void initView() {
        tvTitle.setText("转账确认");
        ivBack.setVisibility(View.VISIBLE);
        callback = new MyResultCallback();
        String cardno = bankcardinfo.bankcardNo;
        tvCardNo.setText(StringUtil.coverBankCardNo(cardno));
        tvBankName.setText(bankcardinfo.bankName);
        // The hint shows the single-transaction and daily limits from params. btNext does not
        // check either limit.
        etWithdrawAmount.setHint("单笔限额"+appContext.params.getRealNamePayMaxAmount()+" 每日累计限额"+appContext.params.getRealNamePayAmountLimit());
    }
    @Override
    protected void onResume() {
        super.onResume();
        showProgress();
        tvUserName.setText(appContext.getPersonMember().memberName);
        personalAccount();
    }
    void personalAccount(){
        JSONObject json = service.personalAccount();
        String	toDo = AppConfigUrl.PERSONALACCOUNT;
        MutiTask	task	=	new	MutiTask(this,	callback);
        task.execute(0,	toDo,	json,null,null);
    }

    @Click
    void ivBack() {
        finish();
    }

    @TextChange
    void etWithdrawAmount() {
        // With no amount (no text, or text that is no number such as a lone ".") or no params, the
        // button stays off and no fee is computed.
        if (!StringUtil.isAmount(etWithdrawAmount.getText().toString()) || appContext.params == null){
            btNext.setEnabled(false);
        }else {
            btNext.setEnabled(true);
            withdrawMinAmt = appContext.params.getWithdrawMinAmt();
            // In COUNT mode the fee is a fixed value divided by 100, so 200 shows as 2.00元. In any
            // other mode the fee value is multiplied by the typed amount with no division.
            if (appContext.params.getWithdrawFeeMode().equals("COUNT")){
                withdrawFee = appContext.params.getWithdrawFee() / 100f;
            }else {
                withdrawFee = appContext.params.getWithdrawFee() * Float.parseFloat(etWithdrawAmount.getText().toString());
            }
            // The pattern always gives two decimals, so a fee of 2 displays as 2.00元.
            tvWithdrawFee.setText(new DecimalFormat("0.00").format(withdrawFee) + "元");
        }
    }

    @Click
    void btNext() {
        String payAmt   = etWithdrawAmount.getText().toString();
        // The empty check comes first so that the BigDecimal parses below receive text.
        if (payAmt.equals("")) {
            ViewUtil.showShortToast(this, "请输入付款金额");
        } else if (  availableAmt != null && new BigDecimal(payAmt).compareTo(new BigDecimal(availableAmt)) == 1) {
            ViewUtil.showShortToast(this, "您的余额不足");
        }else if (new BigDecimal(withdrawMinAmt).compareTo(new BigDecimal(payAmt)) == 1){
            ViewUtil.showShortToast(this, "提现金额不能小于"+withdrawMinAmt);
        } else {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            final PayConfirmFragment newFragment = PayConfirmFragment.newInstance("转账至 " + appContext.getPersonMember().memberName + " "+ bankcardinfo.bankName + "("+bankcardinfo.bankcardNoLastFour +")" , null);
            Bundle bundle = new Bundle();
            bundle.putString("comeFrom", "withdraw");
            PayInfo info = new PayInfo();
            // PayInfo holds the amount as a float, and the card id is carried as text in other.
            info.payAmt = Float.parseFloat(payAmt);
            info.other = bankcardinfo.id +"";
            bundle.putSerializable("payinfo", info);
            newFragment.setArguments(bundle);

            newFragment.show(ft, "");
        }
    }

    private class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int flag, String jsonValue, Object message) {
            // Pairs with the showProgress call in onResume.
            stopProgress();
            if (jsonValue != null) {
                try {
                    JSONObject	obj	=	new	JSONObject(jsonValue);
                    boolean result = obj.getBoolean("result");
                    if (result) {
                        if (!obj.get("returnObject").equals(null)){
                            JSONObject returnObj = obj.getJSONObject("returnObject");
                            // Flag 0 is the only flag this screen sends, from personalAccount(),
                            // so this branch handles the balance reply.
                            if (flag == 0){
                                if (returnObj == null || !result) {
                                    txAvailableAmt.setText(obj.getString("errorMessage"));
                                }else{
                                    availableAmt = StringUtil.divide100(returnObj.getLong("accountAmount"));
                                    String  availableAmount  = getString(R.string.available_amount);
                                    // The amount is wrapped in a font tag with colour #FF3300, and
                                    // Html.fromHtml turns that tag into styled text for the
                                    // TextView.
                                    availableAmount = String.format(availableAmount,"<font color='#FF3300'>" + availableAmt + "</font>");
                                    txAvailableAmt.setText(Html.fromHtml(availableAmount));
                                }
                            }
                        }
                    } else {
                        // This follows the same error path as the recharge screen: a missing
                        // errorMessage or errorCode throws and shows the JSON error toast instead
                        // of the dialog.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(AccountWithdrawActivity.this, getString(R.string.json_exception));
                }
            }else {
                ViewUtil.showShortToast(AccountWithdrawActivity.this, getString(R.string.http_exception));
            }
        }
    }
}
