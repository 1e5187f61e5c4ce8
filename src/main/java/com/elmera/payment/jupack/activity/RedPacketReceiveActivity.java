/*
 * Claims a red packet from a scanned code. It reads the "scanResult" extra, shows progress and
 * posts it to "/redpackets/receive.do" as task 0. On success, the callback opens
 * RedPacketReceiveSuccessActivity_ with the amount, sender name, sender remark and packet id, then
 * finishes. Error codes 200704 and 000000 show the server's message and call
 * AppManager.removeActivity(1, null). Any other code opens RedPacketReceiveFailureActivity_ with
 * that code and finishes.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;

import org.json.JSONObject;

/**
 * 抢红包
 */
public class RedPacketReceiveActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	void initData(){
		Bundle bundle = getIntent().getExtras();
		// With no extras, no request is sent and no progress is shown.
		if(bundle!=null){				
			// The scanned text is passed unchanged as the receive number.
			String scanResult =bundle.getString("scanResult");
			showProgress();
			postReceive(scanResult);
		}
	}
	
	void postReceive(String receiveNo) {
		JSONObject json = service.receive(receiveNo);
		String toDo = "/redpackets/receive.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}
	
	class MyResultCallback implements AsyncTaskCallback{
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Stopping progress first clears the spinner on every path, including null and
			// malformed replies.
			stopProgress();
			if (result != null) {	
	        	try {
	        		JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {		
						// In org.json, JSONObject.NULL.equals(null) is true, so a successful reply
						// with a null returnObject does nothing and this screen stays open.
						if(!obj.get("returnObject").equals(null)){
							JSONObject returnObj = obj.getJSONObject("returnObject");
							Intent intent = new Intent(RedPacketReceiveActivity.this, RedPacketReceiveSuccessActivity_.class);
							String amt = returnObj.getString("amt");
							String distributeName = returnObj.getString("distributeName");
							String distributeRemark = returnObj.getString("distributeRemark");
							// The reply's "id" is forwarded under the extra key "distributeId".
							String id = returnObj.getString("id");
							
							intent.putExtra("amt", amt);
							intent.putExtra("distributeName", distributeName);
							intent.putExtra("distributeRemark", distributeRemark);
							intent.putExtra("distributeId", id);
							RedPacketReceiveActivity.this.startActivity(intent);
							// Finishing means Back from the success screen does not come back to
							// this empty screen.
							RedPacketReceiveActivity.this.finish();
						}				
					}else{
						// Both codes take the same path: the server's errorMessage as a toast,
						// then the AppManager call, without finishing here.
						if(obj.getString("errorCode").equals("200704")){
							ViewUtil.showShortToast(RedPacketReceiveActivity.this, obj.getString("errorMessage"));
							AppManager.removeActivity(1, null);						
						}else if(obj.getString("errorCode").equals("000000")){
							ViewUtil.showShortToast(RedPacketReceiveActivity.this, obj.getString("errorMessage"));
							AppManager.removeActivity(1, null);
						}else{
							// The failure screen picks its images from this errorCode.
							Intent intent = new Intent(RedPacketReceiveActivity.this, RedPacketReceiveFailureActivity_.class);
							intent.putExtra("errorCode", obj.getString("errorCode"));
							RedPacketReceiveActivity.this.startActivity(intent);
							RedPacketReceiveActivity.this.finish();
						}
						
					}
	        	}catch (Exception e) {
	        		e.printStackTrace();
	        		ViewUtil.showShortToast(RedPacketReceiveActivity.this, getString(R.string.json_exception));				
	        	}
	        }else{
	        	ViewUtil.showShortToast(RedPacketReceiveActivity.this,getString(R.string.http_exception));				
	        }
		}		
	}
}
