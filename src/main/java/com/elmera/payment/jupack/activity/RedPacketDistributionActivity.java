/*
 * Shows a QR code that another user scans to claim the next red packet of one distribution, asking
 * the server for a fresh receive number once a second. The Timer task and the refresh button call
 * getNewRedPacketToDistribute, and MyResultCallback handles the reply as task 0. When the
 * receiveNo differs from the stored one, the callback updates the remaining count, posts to the
 * handler to flip the status image and draw a new QR code, then asks for the share link as task 2.
 * Without a distributeId extra, onResume first fetches the user's last sent packet as task 1 to
 * learn the id. Error 200702 stops the timer and shows the emptied state.
 */
package com.elmera.payment.jupack.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.barcode.encode.EncodingHandler;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.AESEncryptor;
import com.elmera.payment.jupack.common.util.Rotate3dAnimation;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.RedPacketInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 红包分发
 */
@EActivity(R.layout.activity_redpacket_distribution)
public class RedPacketDistributionActivity extends BaseActivity{
	RedPacketInfo redpacketInfo;
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvRight;
	@ViewById
	ImageView ivQRCode;
	@ViewById
	ImageView ivQRCodeBg;
	@ViewById
	ImageView ivRedPacketStatus;
	@ViewById
	TextView tvSurplusNum;
	@ViewById
	ImageView ivSurplusNum;
	Bitmap qrCodeBitmap;
	/**
	 * Toggled by each tap on ivSurplusNum; it starts false, so the first tap shows the count.
	 */
	boolean isVisible;
	/**
	 * The receive number currently encoded in the QR code. It starts empty, so the first reply
	 * carrying a non-empty number counts as new.
	 */
	String  receiveNo="";
	/**
	 * Remaining packets from the last reply. It is also zero before any reply arrives, and tvRight
	 * treats zero as fully handed out.
	 */
	int surplusCount;
	String mShareTitle ="";
	String mShareContent= "";
	String mTargetUrl= "";
	@Extra
	String distributeId;
	/**
	 * Filled only by the task 2 reply.
	 */
	String url,title;//urlShare内容即分享地址及标签内容
	@ViewById
	View top_view;
	
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread even
	 * though the request that triggers it is started from the timer. The message carries no data:
	 * it reads receiveNo, which the callback sets before sending.
	 */
	Handler handler = new Handler(){			
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			applyRotation(0, 180);//进行翻转动画
			try {
				// The QR text is the literal "[redpacket]" followed by the encrypted receive
				// number.
				String result = "[redpacket]" + AESEncryptor.encryptString(receiveNo);
				qrCodeBitmap=EncodingHandler.createQRCode(result,350);//生成二维码				
				ivQRCode.setImageBitmap(qrCodeBitmap);
				} catch (WriterException e) {
				e.printStackTrace();
				ViewUtil.showShortToast(RedPacketDistributionActivity.this, "红包生成失败");
			}
		}		
	};
	
	/**
	 * 执行定时工作，每隔1秒调用一次红包获取方法，刷新红包
	 * 
	 */
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread and reads distributeId on each tick, so it picks up the id
	 * that a task 1 reply stores later.
	 */
	TimerTask task = new TimerTask(){		
		public void run() {
			getNewRedPacketToDistribute(distributeId);
		}		
	};
	
	@AfterViews
	void initView(){
		tvTitle.setText(R.string.redpacket);
		ivBack.setVisibility(View.VISIBLE);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("刷新");
		// top_view stays visible only when version is 44 or higher; otherwise it is hidden.
		if (version>=44){				
		}else{
			top_view.setVisibility(View.GONE);//4.4以上才有的
		}
		// First run after 1000 ms, then every 1000 ms. A TimerTask can be scheduled only once, so
		// this must not run twice on the same instance.
		timer.schedule(task, 1000, 1000);//1秒一次
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen fetches again on top of the timer.
		initData();
	}
	/**
	 * 如果distributeId不为空，则获取最近新发的红包
	 * 否则获取我发的最后一个红包信息
	 */
	void initData() {
		if(distributeId != null){
			getNewRedPacketToDistribute(distributeId);
		}else{
			myRedPackets();
		}	
	}
	/**
	 * 获取最近新发的红包
	 */
	void getNewRedPacketToDistribute(String distributeId){
		JSONObject json = service.getNewRedPacketToDistribute(distributeId);
		String toDo = "/redpackets/getNewRedPacket.do";
		// Each request gets a new MutiTask and callback. The first execute argument (0, 1 or 2) is
		// the taskId that picks the branch in resultOperate.
		MutiTask task = new MutiTask(this, new MyResultCallback());	
		task.execute(0, toDo, json, null, null);
	}
	
	/**
	 * 获取我发的最后一个红包信息
	 */
	void myRedPackets(){
		JSONObject json = service.myRedPackets();
		String toDo = "/redpackets/myRedPackets.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());	
		task.execute(1, toDo, json, null, null);
	}
	
	//获取红包分享连接请求
	void RedPacketsShareUrl(String id) {
		JSONObject json = service.redpacketsdistributeShareUrl(id);
		String toDo = "/redpackets/distributeShareUrl.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(2, toDo, json, null, null);
	}
	
	/**
	 *  内部类，任务后的回调 0，1，2
	 */	
	class MyResultCallback implements AsyncTaskCallback{
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// A null result is treated as a network failure and only shows a toast.
			if (result != null) {						
	        	try {
	        		JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");					
					if(bresult){						
						// In org.json, JSONObject.NULL.equals(null) is true, so a JSON null
						// returnObject skips every branch.
						if(!obj.get("returnObject").equals(null)){
							JSONObject returnObj = obj.getJSONObject("returnObject");
							// Only a changed number redraws anything. With stored "A", a reply of
							// "A" does nothing; a reply of "B" stores "B", updates the count,
							// regenerates the QR and requests the share link.
							if(taskId == 0 && !receiveNo.equals(returnObj.getString("receiveNo"))){
								receiveNo = returnObj.getString("receiveNo");
								surplusCount = returnObj.getInt("surplusCount");
								tvSurplusNum.setText("剩余红包：" + surplusCount + "个");
								Message msg = Message.obtain();
								handler.sendMessage(msg);
								RedPacketsShareUrl(distributeId);
							}
							if(taskId == 1){
								// The parsed object is a local; only its id is kept, in
								// distributeId, which the timer's later calls then use.
								Object distribute = returnObj.get("distribute");
								Gson gson = new Gson();
								RedPacketInfo redpacketInfo = gson.fromJson(distribute.toString(), RedPacketInfo.class);
								
								distributeId = redpacketInfo.id;
								getNewRedPacketToDistribute(distributeId);
							}	
							if(taskId == 2){
								url = returnObj.getString("action");
								title = returnObj.getString("title");//内容标签
							}
						}						
					}else{
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");		
						// After cancel this Timer cannot schedule again, and surplusCount set to 0
						// below makes the refresh button stop sending requests.
						if(errorCode.equals("200702")){//红包最后一个后，直接显示红包领完了的状态
							timer.cancel();//取消定时任务
							ivRedPacketStatus.setVisibility(View.GONE);
					    	ivQRCodeBg.setBackgroundColor(getResources().getColor(R.color.dark_gray));//二维码画个黑框
					    	ivQRCode.setImageResource(R.drawable.redpacket_qrcode_none);//二维码中央红包
					    	tvSurplusNum.setText("剩余红包：0 个");//剩余红包显示0个
					    	surplusCount = 0;
					    	ivQRCode.setEnabled(false);
						}else{
							showResultDialog(errorCode,"",errorInfo,"",null);
						}
					}
	        	}catch (Exception e) {
	        		e.printStackTrace();
	        		ViewUtil.showShortToast(RedPacketDistributionActivity.this, getString(R.string.json_exception));				
	        	}
	        }else{
	        	ViewUtil.showShortToast(RedPacketDistributionActivity.this,getString(R.string.http_exception));				
	        }
		}		
	}
	
	@Click
	void ivBack(){
		finish();
		// The timer is cancelled here and again in onDestroy; a repeated Timer.cancel has no
		// effect.
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	@Click
	void tvRight(){
		// A count of zero, including before the first reply, shows the "all handed out" toast
		// instead of sending a request.
		if(surplusCount != 0){
			getNewRedPacketToDistribute(distributeId);
			ViewUtil.showShortToast(RedPacketDistributionActivity.this,"刷新成功！");
		}else{
			ViewUtil.showShortToast(RedPacketDistributionActivity.this,"红包已经派发完咯！");
		}
	}
	
	@Click
	void ivSurplusNum(){
		isVisible=!isVisible;
		if(isVisible){
			tvSurplusNum.setVisibility(View.VISIBLE);
		}
		else{
			tvSurplusNum.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 进行红包界面旋转操作
	 */
	private void applyRotation(float start, float end) {
		// Find the center of image  
		final float centerX = ivRedPacketStatus.getWidth() / 2.0f;
		final float centerY = ivRedPacketStatus.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		final Rotate3dAnimation rotation =  new Rotate3dAnimation(start, end, centerX, centerY, 310.0f,true);
		rotation.setDuration(500);
		// The view keeps the final frame, so with 0 to 180 the image stays turned after 500 ms.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		ivRedPacketStatus.startAnimation(rotation);
	}
}
