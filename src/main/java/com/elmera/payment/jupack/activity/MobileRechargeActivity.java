/*
 * Android screen for topping up phone credit: it fills the number field with the last saved number
 * or the member's own, asks the server for recharge options, and lists them in a grid with the
 * operator name and pay amount. Confirming runs a chain of requests through one shared
 * MyResultCallback, which branches on the ref code: 0 loads options, 2 creates the recharge order
 * and triggers the cashier request, and 3 hands orderNo and businessNo to goCashier from the
 * Cashier base class. The picked option indexes into infos, which only a ref 0 reply fills, so
 * options must have loaded before an item click or the confirm button. Picking a contact can also
 * fill the number field.
 */
package com.elmera.payment.jupack.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.RechargeTypeAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.net.child.newpay.Cashier;
import com.elmera.payment.jupack.common.net.child.newpay.RequestCashierInfo;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.RechargeInfo;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_mobile_recharge)
public class MobileRechargeActivity extends Cashier {

    @ViewById
    ClearEditText etMobileNo;
    @ViewById
    TextView tvMobileOperators;
    @ViewById
    TextView tvDiscountPrice;
    @ViewById
    NoScrollGridView gridView;
    @ViewById
	LinearLayout shade;
	@ViewById
	ImageView chooseContacts, ivBack;
    @ViewById
    Button btOpenCashier;
    @ViewById
    TextView tvTitle, mobile_help; 
    @ViewById
    View top_view;

    RechargeTypeAdapter adapter;
    /**
     * One callback instance is shared by every MutiTask this screen starts, so replies are told
     * apart only by their ref code.
     */
    MyResultCallback callback;
    String mobileNo,businessNo,orderNo,payAmount,orderInfo;
    boolean btNextEnable;
    private boolean Multiple;
    // 启动通讯录
    private static final int PICK_CONTACT_REQUEST = 1;
    /**
     * Replaced whole on each ref 0 reply; grid positions are indexes into this list, so it must
     * stay in step with the adapter's data.
     */
    List<RechargeInfo> infos;
    @AfterViews
    void iniView() {
        tvTitle.setText("话费充值");
        ivBack.setVisibility(View.VISIBLE);
        callback = new MyResultCallback();
        adapter = new RechargeTypeAdapter(this);
        gridView.setAdapter(adapter);

        // The default of "" makes the isEmpty check below fall back to the logged-in member's
        // mobile number when nothing was saved under lastmobileNo.
        mobileNo = (String) SharedPreferencesUtil.getData(this,"lastmobileNo","");
        if (mobileNo.isEmpty()){
            mobileNo = appContext.getPersonMember().mobile;
        }
        etMobileNo.setEditStyle(ClearEditText.PHONESTYLE);
        etMobileNo.setText(mobileNo);
        // Options are fetched for the prefilled number straight away; the progress shown next is
        // stopped by the callback when any reply arrives.
        rechargeOptions(mobileNo);
        showProgress();

        appContext.getPersonMember();
        mobile_help.setText(String.format(getString(R.string.mobile_recharge_step3),
                appContext.params.getServiceTelephone()));
    }

    void rechargeOptions(String mobileNo){
        // The request body is built by the inherited service object; this method only picks the
        // endpoint and the ref code.
        JSONObject jsonObject = service.rechargeOptions(mobileNo);
        String toDo = "/mobileFee/rechargeOptions.do";
        MutiTask task = new MutiTask(this,callback); 
        // Tagged 0, the code MyResultCallback treats as an options reply that refills the grid.
        task.execute(0,toDo,jsonObject,null,null);
    }

    void recharge(String mobileNo,String rechargeOptionId){
        JSONObject jsonObject = service.recharge(mobileNo,rechargeOptionId);
        String toDo = "/mobileFee/recharge.do";
        MutiTask task = new MutiTask(this,callback); 
        // Tagged 2, so its reply is read as a created order and immediately feeds request below.
        task.execute(2,toDo,jsonObject,null,null);
    }

    void request(String merchantNo, String orderNo, String amount, String tradeTime,
                 String goodsName, String showUrl, String resultUrl,
                 String timeout, String goodsDesc, String goodsType, String notifyUrl){
        // The member number is taken from the current member rather than passed in; the other ten
        // values come from the ref 2 reply.
        JSONObject jsonObject = service.request(appContext.getPersonMember().memberNo, merchantNo, orderNo, amount, tradeTime, goodsName, showUrl, resultUrl, timeout, goodsDesc, goodsType, notifyUrl);
        String toDo = "/cashier/payment/request.do";
        MutiTask task = new MutiTask(this,callback); 
        // Tagged 3, whose reply supplies the orderNo and businessNo that open the cashier.
        task.execute(3,toDo,jsonObject,null,null);
    }

    @Click
    void ivBack(){
        finish();
    }

    /**
     * Runs on every edit. Any length other than 11 disables confirming, so typing "1380013800" (10
     * digits) keeps the button off, and only an 11-digit value goes on to the format check and a
     * fresh options request.
     */
    @TextChange
    void etMobileNo(){
        mobileNo = etMobileNo.getValue();
        if(mobileNo.length() != 11){
            btOpenCashier.setEnabled(false);
        }else{
            if(!StringUtil.isMobileNum(mobileNo)){
                showResultDialog("" , "" , "请输入正确的手机号码！" , "" , null);
                btOpenCashier.setEnabled(false);
            }else{
                // btNextEnable becomes true only after a list with options has loaded. Until then,
                // a valid number alone does not enable the button.
                if(btNextEnable) {
                    btOpenCashier.setEnabled(true);
                }
                // A valid number reloads the options; the reply then sets btNextEnable and the
                // button state from whether the list is empty.
                rechargeOptions(mobileNo);
            }
        }

    }

	@Click
	void chooseContacts() {
        // ACTION_PICK on the contacts URI opens the system contact picker; the result comes back
        // in onActivityResult under PICK_CONTACT_REQUEST.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(i, PICK_CONTACT_REQUEST);
	}

    @ItemClick
    void gridView(int position){
        // The adapter keeps the selected position, which btOpenCashier later reads back as its
        // index into infos.
        adapter.setSelect(position);
        tvDiscountPrice.setText(infos.get(position).getPayAmount());
    }

    @Click
    void btOpenCashier(){
        // After each options load the selection is reset to 0, so without a tap the first option
        // is recharged.
        int positoin = adapter.getSelect();
        recharge(mobileNo,infos.get(positoin).getId());
        // The shade overlay is shown while the order chain runs and is hidden by tapping it or the
        // cashier close button.
        shade.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View view) {
		// The base class handles other clicks first; this override only adds hiding the shade when
		// the cashier close button is pressed.
		super.onClick(view);
        switch (view.getId()){
			case R.id.ib_close_cashier:
				shade.setVisibility(View.GONE);
				break;

        }
    }
	@Click
	void shade(){
		// Tapping the shade dismisses it only when it is currently visible.
		if(shade.getVisibility() == View.VISIBLE){
			shade.setVisibility(View.GONE);
		}
	}

    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int ref, String result, Object extra) {
            // The progress indicator started in iniView stops on any reply.
            stopProgress();
            // A null result shows the network-error toast; a parse failure or missing key anywhere
            // below shows the JSON-error toast instead.
            if(result != null){
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    // A false result flag shows the server's errorCode and errorMessage in a
                    // dialog.
                    boolean resultT = jsonObject.getBoolean("result");
                    if(resultT){
                        // org.json's JSONObject.NULL equals null, so a JSON null returnObject
                        // skips every branch without any message.
                        if(!jsonObject.get("returnObject").equals(null)){
                            JSONObject returnObject = jsonObject.getJSONObject("returnObject");
                            if(ref == 0){
                                JSONArray jsonArray = returnObject.getJSONArray("telecomRechargeOptions");
                                String userPhoneTelecom = returnObject.getString("userPhoneTelecom");
                                // Operator codes map to display names; any code not listed here is
                                // shown as "其他".
                                if(userPhoneTelecom.equals("CHINATELCOM")){
                                    userPhoneTelecom = "中国电信";
                                }else if(userPhoneTelecom.equals("CHINAUNICOM")){
                                    userPhoneTelecom = "中国联通";
                                }else if(userPhoneTelecom.equals("CHINAMOBILE")){
                                    userPhoneTelecom = "中国移动";
                                }else {
                                    userPhoneTelecom = "其他";
                                }

                                Gson gson = new Gson();
                                // The TypeToken carries the generic list type so Gson can build
                                // RechargeInfo objects from the array.
                                infos = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<RechargeInfo>>() {
                                }.getType());

                                // The adapter is given the same list object kept in infos, keeping
                                // grid positions and indexes aligned.
                                adapter.setData(infos);
                                adapter.setSelect(0);
                                gridView.setSelection(0);
                                tvMobileOperators.setText(userPhoneTelecom);
                                // The first option is shown as the default, matching the list
                                // selection reset just above; with no option there is nothing
                                // to buy.
                                tvDiscountPrice.setText(infos.isEmpty() ? "" : infos.get(0).getPayAmount());
                                btNextEnable = !infos.isEmpty();
                                btOpenCashier.setEnabled(btNextEnable);
                            }else if(ref == 2){
                                // The amount is read here as a long and converted with
                                // StringUtil.divide100 into payAmount.
                                payAmount = StringUtil.divide100(returnObject.getLong("amount"));
                                RequestCashierInfo requestCashierInfo = new RequestCashierInfo();

                                //手机支付参数
                                requestCashierInfo.amount = (String) returnObject.get("amount");
                                requestCashierInfo.goodsName = (String) returnObject.get("goodsName");
                                requestCashierInfo.merchantNo = (String) returnObject.get("merchantNo");
                                requestCashierInfo.resultUrl = (String) returnObject.get("resultUrl");
                                requestCashierInfo.orderNo = (String) returnObject.get("orderNo");
                                requestCashierInfo.tradeTime = (String) returnObject.get("tradeTime");
                                requestCashierInfo.timeout = (String) returnObject.get("timeout");
                                requestCashierInfo.showUrl = (String) returnObject.get("showUrl");
                                requestCashierInfo.goodsDesc = (String) returnObject.get("goodsDesc");
                                requestCashierInfo.goodsType = (String) returnObject.get("goodsType");
                                requestCashierInfo.notifyUrl = (String) returnObject.get("notifyUrl");
                                // Arguments are positional and all Strings, so the order must
                                // match request's parameter list exactly; a swapped pair would
                                // still compile.
                                request(
                                        requestCashierInfo.merchantNo, requestCashierInfo.orderNo,
                                        requestCashierInfo.amount, requestCashierInfo.tradeTime,
                                        requestCashierInfo.goodsName,
                                        requestCashierInfo.showUrl,
                                        requestCashierInfo.resultUrl,
                                        requestCashierInfo.timeout,
                                        requestCashierInfo.goodsDesc,
                                        requestCashierInfo.goodsType,
                                        requestCashierInfo.notifyUrl);

                            }else if(ref == 3){
                                orderNo = returnObject.getString("orderNo");
                                businessNo = returnObject.getString("businessNo");
                                // The numbers are also kept in fields before the cashier is opened
                                // from the base class.
                                goCashier(orderNo, businessNo);
                            }
                        }
                    }else{
                        String errorMessage = jsonObject.getString("errorMessage");
                        String errorCode = jsonObject.getString("errorCode");
                        showResultDialog(errorCode , "" , errorMessage , "" , null);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    ViewUtil.showShortToast(MobileRechargeActivity.this, getString(R.string.json_exception));
                }
            }else{
                ViewUtil.showShortToast(MobileRechargeActivity.this, getString(R.string.http_exception));
            }
        }

    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the contact-picker request is handled; cancelling or any
		// other request code is ignored.
		if(requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK) {
			// 用户选择了一个联系人后，把结果显示出来
            if(data != null){
                Uri contactData = data.getData();
                if(contactData!=null){
                    // The picked contact's URI is queried for its row; only the first row is read.
                    Cursor cursor = managedQuery(contactData,null, null, null, null);
                    if(cursor.moveToFirst()){
                        String hasPhone = cursor
                                .getString(cursor
                                        .getColumnIndex(Phone.HAS_PHONE_NUMBER));
                        String contactId = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        // HAS_PHONE_NUMBER arrives as the string "1" when the contact has numbers;
                        // it is mapped to "true" or "false" for Boolean.parseBoolean.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            hasPhone = "true";
                        } else {
                            hasPhone = "false";
                        }
                        if (Boolean.parseBoolean(hasPhone)) {
                            // 获取该联系人手机号码
                            Cursor phones = getContentResolver()
                                    .query(Phone.CONTENT_URI,
                                            null,
                                            Phone.CONTACT_ID
                                                    + " = "
                                                    + contactId, null,
                                            null);
                            List<String> numbers = new ArrayList<String>();
                            while (phones.moveToNext()) {
                                String number = phones
                                        .getString(
                                                phones.getColumnIndex(Phone.NUMBER)).replace(" ", "").replace("-", "");
                                if (number.length() >= 11) {
                                    number = number.substring(number.length() - 11);
                                }
                                numbers.add(number);
                            }
                            final String[] arr = numbers.toArray(new String[numbers.size()]);
                            // With more than one number a list dialog lets the user pick one; the
                            // chosen text replaces the field and runs the number-field handler.
                            if (arr.length > 1) {
                                // 有多个号码时让用户选择一个
                                new AlertDialog.Builder(MobileRechargeActivity.this).setTitle("选择一个号码").setItems(
                                        arr, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                etMobileNo.setText(arr[which]);
                                                dialog.dismiss();
                                            }
                                        }).show();
                            } else {
                                etMobileNo.setText(arr[0]);
                            }
                            // Closing the cursor here is fine even while the dialog is open,
                            // because arr already holds copies of the number strings.
                            phones.close();
                        }else {
                            ViewUtil.showShortToast(this, "该姓名无电话号码");
                        }
                    }
                }
            }
		}
	}
}
