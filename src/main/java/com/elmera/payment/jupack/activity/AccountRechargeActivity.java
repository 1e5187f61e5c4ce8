/*
 * Screen that tops up the account from a chosen bank card. It shows the masked mobile number and a
 * hint with the minimum amount, and enables the next button only while the amount field has text.
 * On tap it checks the amount, then posts it with the card id to the RECHARGE endpoint through
 * MutiTask. On success, the reply's action and apiMap become a URL and a form-encoded string,
 * which are passed to PAPayActivity_ along with the card number. btNext makes the button
 * unclickable; the failed check and the callback each make it clickable again.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppConfigUrl;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.newpay.BankCardInfo;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;

import java.math.BigDecimal;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_account_recharge)
public class AccountRechargeActivity extends BaseActivity {

    @ViewById
    ImageView ivBack;
    @ViewById
    Button btNext;
    @ViewById
    TextView tvTitle, txMobile;
    @ViewById
    EditText etRechargeAmt;

    @Extra
    BankCardInfo bankcardinfo;

    /**
     * Runs once the layout views are bound. appContext.getPersonMember() must already hold a
     * member, because its mobile number is read here.
     */
    @AfterViews
    void iniView() {
        tvTitle.setText(getString(R.string.home_recharge));
        ivBack.setVisibility(View.VISIBLE);
        txMobile.setText(StringUtil.coverMobileNo(appContext.getPersonMember().mobile));
        setRechargeAmountHint();
    }

    /**
     * Runs on every edit of the field. It checks only that some text exists, so a lone "." still
     * enables the button and recharge() makes the numeric check.
     */
    @TextChange
    void etRechargeAmt() {
        if (etRechargeAmt.getText().length() > 0) {
            btNext.setEnabled(true);
        } else {
            btNext.setEnabled(false);
        }
    }

    void recharge() {
        String rechargeAmt = etRechargeAmt.getText().toString();
        // compareTo returns -1 when the amount is below the minimum, e.g. 0.50 against a minimum
        // of 1; text that is no number, such as a lone ".", is refused the same way. The button is
        // re-enabled here because btNext() disabled it and no callback will come.
        if (!StringUtil.isAmount(rechargeAmt) || new BigDecimal(rechargeAmt).compareTo(new BigDecimal(appContext.params.getAllUserRgeMinAmount())) == -1) {
            btNext.setClickable(true);
            ViewUtil.showShortToast(this, "充值金额不能小于" + appContext.params.getAllUserRgeMinAmount() + "元");
        } else {
            // bankcardinfo must have been supplied as the bankcardinfo Intent extra. Its id goes
            // into the request body with the amount text exactly as typed.
            JSONObject json = service.rechargeBankCardId(rechargeAmt, bankcardinfo.id);
            String	toDo = AppConfigUrl.RECHARGE;
            MyResultCallback callback = new MyResultCallback();
            MutiTask task = new MutiTask(this, callback);
            // The flag 0 comes back as resultOperate's flag, and this callback does not read it.
            task.execute(0, toDo, json,null,null);
        }
    }

    void setRechargeAmountHint(){
        String hint = getString(R.string.recharge_amount_hint);
        // The resource string is a format pattern filled with the minimum amount from
        // appContext.params, so params must be loaded before the views are set up.
        hint = String.format(hint, appContext.params.getAllUserRgeMinAmount());
        etRechargeAmt.setHint(hint);
    }

    @Click
    void ivBack() {
        finish();
    }

    @Click
    void btNext() {
        btNext.setClickable(false);
        recharge();
    }

    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int flag, String jsonValue, Object object) {
            stopProgress();
            // The button is re-enabled for every reply, null or not, so a failed attempt can be
            // retried.
            btNext.setClickable(true);
            ACLogOut.LogV(jsonValue);
            if (jsonValue  != null){
                try {
                    JSONObject obj = new JSONObject(jsonValue );
                    boolean result = obj.getBoolean("result");
                    if (result){
                        // A JSON null is JSONObject.NULL, whose equals(null) is true, so a null
                        // returnObject ends here with no message. A missing key throws instead and
                        // reaches the catch toast.
                        if (!obj.get("returnObject").equals(null)){
                            JSONObject returnObj = obj.getJSONObject("returnObject");
                            String url = returnObj.getString("action");
                            StringBuilder builder = new StringBuilder();
                            JSONObject apiMap =  returnObj.getJSONObject("apiMap");
                            // Each apiMap entry becomes key=value& in keys() order, and values
                            // whose string form is "null" become empty. For example, {a:1, b:null}
                            // gives a=1&b=&, and the final & is cut off below.
                            for(Iterator iterator = apiMap.keys(); iterator.hasNext();){
                                String key = iterator.next().toString();
                                String value = apiMap.getString(key).equals("null")?"":apiMap.getString(key);
                                builder.append(key).append('=').append(value).append('&');
                            }
                            // Drops the trailing '&'. An empty apiMap leaves the builder empty, so
                            // substring(0,-1) throws and the catch shows the JSON error toast.
                            String data = builder.substring(0,builder.length()-1);
                            Intent intent = new Intent(AccountRechargeActivity.this, PAPayActivity_.class);
                            intent.putExtra("url",url );
                            intent.putExtra("data",data );
                            intent.putExtra("cardNo",bankcardinfo.bankcardNo );
                            startActivity(intent);
                        }
                    }else{
                        // Both errorMessage and errorCode must be present. If either is missing,
                        // the call throws and the catch toast shows instead of the dialog.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode,"",errorInfo,"",null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ViewUtil.showShortToast(AccountRechargeActivity.this, getString(R.string.json_exception));
                }
            }else {
                ViewUtil.showShortToast(AccountRechargeActivity.this, getString(R.string.http_exception));
            }
        }
    }

}
