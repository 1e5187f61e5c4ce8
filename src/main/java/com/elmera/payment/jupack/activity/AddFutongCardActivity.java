/*
 * Binds a card by its number and registration code. AndroidAnnotations wires the views and
 * handlers by matching field and method names to view ids. Each text change in the three fields
 * runs checkData again, which enables the confirm button only when both the card number and the
 * code are non-empty. Confirming disables the button, shows progress and posts both values through
 * MutiTask. The callback restores the button, then shows either a success dialog that closes the
 * screen when clicked, or the server's error.
 */
package com.elmera.payment.jupack.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 绑定富通卡
 */
@EActivity(R.layout.activity_addfutongcard)
public class AddFutongCardActivity extends BaseActivity {

    /**
     * Each field is bound to the view whose id matches its name, so the fields are usable from
     * initView on.
     */
    @ViewById
    ClearEditText cardno;
    @ViewById
    EditText registercode;
    @ViewById
    EditText remarkname;

    @ViewById
    Button btNext;

    @ViewById
    TextView tvTitle;
    @ViewById
    ImageView ivBack;

    @AfterViews
    void initView() {
        tvTitle.setText("添加富通卡");
        ivBack.setVisibility(View.VISIBLE);
        cardno.setEditStyle(ClearEditText.BANKSTYLE);
    }

    @Click
    void ivBack() {
        finish();
    }

    /**
     * The method name selects the watched field. remarkname is watched as well, although its text
     * is not part of the request.
     */
    @TextChange
    void cardno() {
        checkData();
    }

    @TextChange
    void registercode() {
        checkData();
    }

    @TextChange
    void remarkname() {
        checkData();
    }

    /**
     * 检查数据
     */
    void checkData() {
        // The code is checked untrimmed, so spaces alone count as filled. Example: card "1234"
        // with code " " enables the button.
        if (!cardno.getValue().isEmpty() && !registercode.getText().toString().isEmpty()) {
            btNext.setEnabled(true);
        } else {
            btNext.setEnabled(false);
        }
    }

    /**
     * 确认
     */
    @Click
    void btNext() {
        // Clickability stays off until the callback sets it back, so a second tap cannot send a
        // second request in the meantime.
        btNext.setClickable(false);
        showProgress();
        addFuTongCards(cardno.getValue(), registercode.getText().toString());
    }

    /**
     * 添加富通卡
     *
     * @param cardNo
     * @param signCode
     */
    void addFuTongCards(String cardNo, String signCode) {
        JSONObject json = service.addBankCard(cardNo, signCode);
        String toDo = "/member/bindBankCard.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        // The single request uses task id 0; the callback never reads taskId.
        task.execute(0, toDo, json, null, null);
    }

    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            stopProgress();
            // Restored on every outcome, including null and unparseable results, so the user can
            // retry.
            btNext.setClickable(true);
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        // finish runs only when the dialog is clicked, not as soon as the request
                        // succeeds.
                        showResultDialog("", "关联成功", "卡内余额已转入您的账户", "", new ResultDialogFragment.DialogClickListener() {
                            @Override
                            public void doClick(ResultDialogFragment fragment) {
                                finish();
                            }
                        });
                    } else {
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(AddFutongCardActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(AddFutongCardActivity.this, getString(R.string.http_exception));
            }
        }
    }
}
