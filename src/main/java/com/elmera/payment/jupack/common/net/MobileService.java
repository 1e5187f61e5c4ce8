/*
 * Builds the JSON request bodies for the app's account, login, card, recharge, withdrawal,
 * red-packet ("帮币"), visitor-pass and address calls, one method per call. Each builder creates a
 * new org.json JSONObject, puts named fields, prints and swallows any JSONException, and returns
 * whatever was filled so far. Some builders pass amounts through StringUtil.multiply100 and
 * passwords through MD5.get32MD5 before storing them, while others keep the raw string, so each
 * method's own conversions matter to the caller. The only instance state is the Context, which
 * getContent uses to read the device UUID and to show a toast; getInstance keeps one shared
 * instance.
 */
package com.elmera.payment.jupack.common.net;

import android.content.Context;
import android.util.Log;

import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.DeviceUuidFactory;
import com.elmera.payment.jupack.common.util.MD5;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileService {
	/**
	 * Shared instance, null until the first getInstance call and reused after that.
	 */
	private static MobileService instance = null;
	private MobileService(){}
	/**
	 * Only the first call creates the instance, from the caller's application context rather than
	 * the caller's own context; later calls return that same object and ignore their context
	 * argument.
	 */
	public static MobileService getInstance(Context context){
		if(instance==null)
		instance = new MobileService(context.getApplicationContext());
		return instance;
	}
	

	/**
	 * Read only by getContent, for DeviceUuidFactory and the failure toast; none of the JSON
	 * builders use it.
	 */
	private Context context;
	

	/**
	 * Because this constructor is public, an instance made directly is separate from the one
	 * getInstance shares and holds whatever context it was given.
	 */
	public MobileService(Context context){
		this.context=context;
	}  
	/**
	 * 获得APP的version
	 */
	public static JSONObject mobileVersion(String mobileVersion){
		// Static, so it can be called without an instance; mobileOS is always "ANDROID" and
		// mobileVersion is stored as passed.
		JSONObject json = new JSONObject();
		try {
			json.put("mobileOS","ANDROID");
			json.put("mobileVersion", mobileVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}	
	
	/**
	 * 用于百度推送的数据
	 */
	public static JSONObject addBoundInfo(String appId,String channelId,String userId){
		// appId, channelId and userId are each written only when non-null, so a missing value
		// leaves its key out of the body; sysType is always "ANDROID".
		JSONObject json = new JSONObject();
		try {
			if(appId!=null)
			json.put("appId",appId);
			json.put("sysType", "ANDROID");
			if(channelId!=null)
			json.put("channelId", channelId);
			if(userId!=null)
			json.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}	
	
	/**
	 * 交易查询(帐户查询)/交易记录查询
	 * @param index 从(数字)
	 * @param step 多少条(数字)
	 */
	public  JSONObject tradeQuery(int index, int step){
		// Paging pair: index 20 with step 10 gives {"start":20,"limit":10}. The same start/limit
		// shape is reused by the message and red-packet paging builders below.
		JSONObject json = new JSONObject();
		try {
			json.put("start", index);
			json.put("limit", step);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
		//跳帮客户端接口「4.帮客户端账户转账功能」
	public  JSONObject transfer(String amount,String bangclientId,String transferRemark){
		// Logs the raw inputs joined by "|" before any conversion, e.g. "12.50|1001|rent".
		ACLogOut.LogV(amount+"|"+bangclientId+"|"+transferRemark);
		JSONObject json = new JSONObject();
		try {
			// The amount passes through multiply100, and the payee id is parsed to a long;
			// non-numeric text throws NumberFormatException, which the JSONException handler does
			// not catch, so it reaches the caller.
			json.put("amount", StringUtil.multiply100(amount));
			json.put("payeeMemberNo", Long.parseLong(bangclientId));
			json.put("tradeInfo", transferRemark);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	//商户收款接口「2.请求订单信息」post方式 
	public  JSONObject request(String memberNo,String merchantNo,String orderNo,String amount,String tradeTime,String goodsName,String showUrl,String resultUrl,String orderExpires,String goodsDesc,String goodsType,String notifyUrl){
		JSONObject json = new JSONObject();
		try {
			// The three ids are parsed to long, and timeout and goodsType are parsed to int. Any
			// non-numeric one throws NumberFormatException to the caller, and no object is
			// returned. Here amount is stored as the raw string, with no multiply100 step.
			json.put("memberNo", Long.parseLong(memberNo));
			json.put("merchantNo", Long.parseLong(merchantNo));
			json.put("orderNo", Long.parseLong(orderNo));
			json.put("amount", amount);
			json.put("tradeTime", tradeTime);
			json.put("goodsName", goodsName);
			json.put("showUrl", showUrl);
			json.put("resultUrl", resultUrl);
			json.put("timeout", Integer.parseInt(orderExpires));
			json.put("goodsDesc", goodsDesc);
			json.put("goodsType", Integer.parseInt(goodsType));
			json.put("notifyUrl", notifyUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	//商户收款接口「3.确认付款选择收银台」post方式 
	public  JSONObject goCashier(String orderNo,String businessNo){
		JSONObject json = new JSONObject();
		try {
			// Both numbers are parsed to long, so non-numeric input ends the call with
			// NumberFormatException.
			json.put("orderNo", Long.parseLong(orderNo));
			json.put("businessNo", Long.parseLong(businessNo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//商户收款接口「4.确认付款/重发验证码」by Account post方式 
	public  JSONObject confirmByAccount(String orderNo,String payPwd){
		JSONObject json = new JSONObject();
		try {
			json.put("orderNo", Long.parseLong(orderNo));
			// The payment password is stored exactly as given; this builder does not hash it.
			json.put("password", payPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//商户收款接口「4.确认付款/重发验证码」byBank post方式 
	public  JSONObject confirmByBank(String orderNo,String memberCardId){
		JSONObject json = new JSONObject();
		try {
			json.put("orderNo", Long.parseLong(orderNo));
			// memberCardId is parsed to a long alongside the order number, so both must be numeric
			// text.
			json.put("memberCardId", Long.parseLong(memberCardId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	/**
	 * 个人登录
	 * @param mobile 手机号码(数字)
	 * @param pwd  登陆密码(数字)、
	 */
	public  JSONObject personalLogin(String mobile, String pwd){
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			// Only the MD5.get32MD5 result of the login password is sent; the mobile number stays
			// as given.
			json.put("pwd",MD5.get32MD5(pwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 个人登出
	 */
	public  JSONObject personalLogout(){
		JSONObject json = new JSONObject();
		try {
			// Takes no arguments, so the body is identical on every call, like the other
			// parameterless builders (personalAccount, findSecret, findBankCards and others).
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 刷新refreshToken并获取新的accessToken
	 * @param refreshToken
	 */
	public  JSONObject refreshToken(String refreshToken){
		JSONObject json = new JSONObject();
		try {
			json.put("refreshToken", refreshToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 查询个人账户
	 */
	public  JSONObject personalAccount(){
		JSONObject json = new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 查询个人信息
	 * @param mobileNo 手机号
	 */
	public  JSONObject personMemberInfo(String mobileNo){
		JSONObject json = new JSONObject();
		try {
			// The parameter mobileNo is sent under the key "mobile".
			json.put("mobile", mobileNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 个人免密支付限额开通设置请求
	 * json{ 
	 * "isOpen":true, //免密支付 
	 * "noPwdLimit":20000 //开启" }
	 */
	public  JSONObject updateNoPwdLimit(boolean isOpen,String noPwdLimit){
		JSONObject json = new JSONObject();
		try {
			json.put("isOpen", isOpen);
			// isOpen is sent as a boolean, and the limit goes through multiply100; the example in
			// the doc comment shows 20000.
			json.put("noPwdLimit",StringUtil.multiply100(noPwdLimit));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 手机宝令
	 */
	public  JSONObject findSecret(){
		JSONObject json = new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 实名认证1/3：姓名和工号
	 */
	public  JSONObject authenticationJobNum(String memberName, String jobNum){
		JSONObject json = new JSONObject();
		try {
			// Step 1 of the three real-name steps; steps 2 and 3 resend memberName and jobNum, and
			// each step adds its own field.
			json.put("memberName", memberName);
			json.put("jobNum", jobNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 实名认证2/3：身份证号
	 */
	public  JSONObject authenticationCert(String memberName, String jobNum, String certNo){
		JSONObject json = new JSONObject();
		try {
			json.put("memberName", memberName);
			json.put("jobNum", jobNum);
			// certNo is added on top of the step 1 fields.
			json.put("certNo", certNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 实名认证3/3：确认，支付密码MD5加密
	 */
	public  JSONObject authentication(String memberName, String jobNum, String certNo, String payPwd){
		JSONObject json = new JSONObject();
		try {
			json.put("memberName", memberName);
			json.put("jobNum", jobNum);
			json.put("certNo", certNo);
			// Only this final step carries the payment password, and it is sent hashed.
			json.put("payPwd", MD5.get32MD5(payPwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 银行卡信息列表
	 */
	public  JSONObject findBankCards(){
		JSONObject json = new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	/**
	 * 查询借记卡和信用卡
	 * json{cardType":"CREDIT", //借记卡:DEBIT，信用卡:CREDIT }
	 */
	public  JSONObject findDebitOrCreditCards(String cardType){
		JSONObject json = new JSONObject();
		try {
			// cardType is passed through unchecked; the doc comment lists DEBIT and CREDIT.
			json.put("cardType",cardType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 富通卡列表
	 */
	public  JSONObject findFuTongCards(){
		JSONObject json = new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 银行卡状态变更
	 * json{ "cardNo":卡号,"cardStatus":"DISABLE" //禁用：DISABLE，启用：ENABLE }
	 */
	public  JSONObject cardStatus(String cardNo,String cardStatus){
		JSONObject json = new JSONObject();
		try {
			json.put("cardNo", cardNo);
			// cardStatus is not checked against the DISABLE/ENABLE values named above.
			json.put("cardStatus",cardStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 银行卡信息修改
	 * json{ "cardNo":卡号,"useDesc":备注 }
	 */
	public  JSONObject modifyCardRemark(String cardNo,String useDesc){
		JSONObject json = new JSONObject();
		try {
			json.put("cardNo",cardNo);
			json.put("useDesc", useDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 银行卡信息删除
	 * json{ "idAr":[10324,10322,10321]//删除ID数组，必填 }
	 */
	public  JSONObject delBankCard(JSONArray idAr){
		JSONObject json = new JSONObject();
		try {
			
			   // The id array is stored as the given object, and the full body is then printed
			   // with Log.v under the tag "json".
			   json.put("idAr", idAr);
			 } catch (JSONException e) {
			   e.printStackTrace();
			 }
			 Log.v("json", ""+json);
			 return json;
			 }
			
			
			 /**
			  * 支持的银行列表
			  */
			 public JSONObject findSupportBank(){
			  JSONObject json = new JSONObject();
			  try {
			   json.put("", "");
			  } catch (JSONException e) {
			   e.printStackTrace();
			  }
			  return json;
			 }
	/**
	 * 个人登陆后绑卡
	 * @param bankcardNo 银行卡号
	 * @param bankCode 银行代码
	 */
	public  JSONObject addBankCard(String bankcardNo, String bankCode){
		JSONObject json = new JSONObject();
		try {
			json.put("bankcardNo", bankcardNo);
			json.put("bankCode",bankCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//充值接口「5.个人会员充值-已绑卡」
	public  JSONObject rechargeBankCardId(String amount,String memberBankCardId){
		JSONObject json = new JSONObject();
		try {
			// The amount goes through multiply100, and the card id is parsed to a long and sent as
			// "bankCardId".
			json.put("amount", StringUtil.multiply100(amount));
			json.put("bankCardId", Long.parseLong(memberBankCardId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 判断个人手机号是否注册
	 * @param mobile 手机号码(数字)
	 */
	public  JSONObject findPersonMemberExistByMobile(String mobile){
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}	
	
	// Json发送短信验证码
	public  JSONObject smsValidationCodeSender(String mobile) {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile); //收信手机号
			// expireSeconds comes from AppConfig.SMS_CODE_TIMEOUT, so every code request asks for
			// the same lifetime.
			json.put("expireSeconds",AppConfig.SMS_CODE_TIMEOUT); //过期秒数
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	// Json短信验证码校验
	public  JSONObject smsValidationCodeVerify(boolean processFlag, String mobile, String smsCode) {
		JSONObject json = new JSONObject();
		try {
			json.put("processFlag", processFlag); //处理标识(true:处理过，false未处理)
			json.put("mobile", mobile);           //手机号
			json.put("smsCode", smsCode);         //校验码 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//用户注册原始接口
	public  JSONObject personalRegister(String mobile, String smsCode, String processCode, String memberName,
			String certTypeCode, String certNo, String pwd, String payPwd){
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("smsCode", smsCode);
			json.put("processCode", processCode);// 验证码发送服务返回的流程标示
			json.put("memberName", memberName);
			json.put("certTypeCode", certTypeCode);// ID_CARD
			json.put("certNo", certNo);
			// The login password and the payment password are hashed separately. processCode must
			// come from the earlier SMS send response.
			json.put("pwd", MD5.get32MD5(pwd));
			json.put("payPwd", MD5.get32MD5(payPwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * a.查询最新账户信息
	 * 
	 */
	public  JSONObject newMessageCount(String memberNo){
		JSONObject json = new JSONObject();
		try {
			// memberNo stays a string here, whereas request parses its memberNo to a long.
			json.put("memberNo", memberNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 分页查询
	 * @param index 从(数字)
	 * @param step 多少条(数字)
	 */
	public  JSONObject findMineMessageInfoPage(int index, int step){
		JSONObject json = new JSONObject();
		try {
			json.put("start", index);
			json.put("limit",step);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * b. 查询客户的消息
	 * @param informationId 消息ID
	 * @param remarkFlag 标注已读
	 */
	public  JSONObject findMessageInfo(int informationId, boolean remarkFlag){
		JSONObject json = new JSONObject();
		try {
			// The message id is sent as "id", and the read mark as "readed".
			json.put("id", informationId);
			json.put("readed",remarkFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 用户头像上传
	 */
	public  JSONObject photoUpload(){
		JSONObject json = new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 用户头像下载
	 * @param memberNO 会员号
	 */
	public  JSONObject photoDownload(String memberNO){
		JSONObject json = new JSONObject();
		try {
			json.put("memberNo", memberNO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 用户头像下载的请求参数，已做url编码
	 */
	public  String getContent(String memberNO){
		// These four values feed the query string below; signKey is used only inside the digest
		// and never appears in the output.
		String development="YOUR_DEVELOPER_ID";
		String appKey="YOUR_APP_KEY";
		String appSecret="YOUR_APP_SECRET";
		String signKey="YOUR_SIGN_KEY";//sign_key不用输出
		
		// One millisecond timestamp is both signed and sent, so the signature and the timestamp
		// field always describe the same instant.
		String timeStamp=String.valueOf(System.currentTimeMillis());
		// The terminal id comes from the stored context, so this method needs an instance built
		// with a non-null context.
		DeviceUuidFactory dif=new DeviceUuidFactory(context);
		UUID uuid=dif.getDeviceUuid();
		String terminalId=uuid.toString();
		// paramJson is the serialised photoDownload body, so the signed parameters match that
		// request.
		JSONObject json=photoDownload(memberNO);
		String paramJson=json.toString();
		// The token is read from AppContext.accessToken at call time, not cached in this object.
		String token =AppContext.accessToken;
		String paramsString= "";
		// The signature is MD5.get32MD5Twince of paramJson, keyed with the timestamp followed by
		// signKey.
		String paramDigest=MD5.get32MD5Twince(paramJson, timeStamp + signKey);
		//将参数进行url编码
			try {
				// Each value is URL-encoded as UTF-8 and joined as key=value pairs with "&". For
				// example, paramJson {"memberNo":"1001"} becomes
				// %7B%22memberNo%22%3A%221001%22%7D.
				paramsString="developer="+URLEncoder.encode(development,"utf-8")+
						"&appKey="+URLEncoder.encode(appKey,"utf-8")+
						"&appSecret="+URLEncoder.encode(appSecret,"utf-8")+
						"&paramJson="+URLEncoder.encode(paramJson,"utf-8")+
						"&signature="+URLEncoder.encode(paramDigest,"utf-8")+
						"&timestamp="+URLEncoder.encode(timeStamp,"utf-8")+
						"&terminalId="+URLEncoder.encode(terminalId,"utf-8")+
						"&token="+URLEncoder.encode(token,"utf-8");
			} catch (UnsupportedEncodingException e) {
				// When encoding fails, the assignment above never completes, so the method shows
				// the toast and returns the initial empty paramsString.
				ViewUtil.showShortToast(context,"由于网络原因，获取头像失败");
				e.printStackTrace();
			}
		return paramsString;
	}
	
	/**
	 * 解除绑定手机号设置
	 * @param mobile 当前绑定的手机号码
	 * @param payPsw 支付密码，MD5加密
	 */
	public  JSONObject updatePersonMobile(String mobile, String payPsw){
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			// The payment password is hashed and sent under "payPsw".
			json.put("payPsw", MD5.get32MD5(payPsw));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}	
	
	/**
	 * 个人会员登录密码重置
	 * @param mobileNo 手机号码(数字)
	 * @param processCode  随机码(必填)、
	 * @param newPwd  登陆密码(必填)、
	 * @param smsCode  验证码(必填)、
	 */
	public  JSONObject resetPwd(String mobileNo, String processCode, String newPwd, String smsCode){
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobileNo);
			json.put("processCode", processCode);// 验证码发送服务返回的流程标示
			// The new login password is hashed but sent under "password". processCode must come
			// from the SMS send step.
			json.put("password",MD5.get32MD5(newPwd));
			json.put("smsCode", smsCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 个人会员支付密码重置
	 * @param mobile 手机号码(数字)
	 * @param smsCode  验证码(数字)、
	 * @param processCode  随机码
	 * @param newPayPwd  支付密码(数字)、
	 */
	public  JSONObject resetPayPwd(String mobile, String smsCode,String processCode, String newPayPwd){
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("smsCode", smsCode);
			json.put("processCode", processCode);// 验证码发送服务返回的流程标示
			// The new payment password also goes out hashed under "password", the same key
			// resetPwd uses.
			json.put("password",MD5.get32MD5(newPayPwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}	
	
	/**
	 * 个人会员登录密码修改
	 * @param oldPwd 原登录密码(数字)
	 * @param pwd  新登录密码(数字)、
	 */
	public  JSONObject loginPswdModify(String oldPwd,String pwd){
		JSONObject json = new JSONObject();
		try {
			// Both the old and the new password are hashed; the old one goes under "orgPwd".
			json.put("orgPwd", MD5.get32MD5(oldPwd));
			json.put("pwd", MD5.get32MD5(pwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 个人会员支付密码修改
	 * @param oldPwd 原支付密码(数字)
	 * @param pwd  新支付密码(数字)、
	 */
	public  JSONObject payPswdModify(String oldPwd,String pwd){
		JSONObject json = new JSONObject();
		try {
			json.put("orgPwd", MD5.get32MD5(oldPwd));
			json.put("pwd", MD5.get32MD5(pwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 充值交易查询（话费）
	 * @param mobileNo 手机号
	 */
	public  JSONObject rechargeOptions(String mobileNo){
		JSONObject json = new JSONObject();
		try {
			// The phone number is sent under "mobileNo", unlike personMemberInfo, which uses
			// "mobile".
			json.put("mobileNo", mobileNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 执行充值交易（话费）
	 * json{ 
	 * phone 	话费充值 	String 	必填 	手机号 
	 * optionId 	话费充值 	String 	必填 	充值选项ID 
	 */
	public  JSONObject recharge(String phone, String optionId){
		JSONObject json = new JSONObject();
		try {
			// Parameter names differ from the keys: phone is sent as "mobileNo" and optionId as
			// "rechargeOptionId".
			json.put("mobileNo", phone);
			json.put("rechargeOptionId", optionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 提现交易（账户提现）
	 * json{ 
	 * amt 	提现 	Double 	必填 	提现金额，两位小数 
	 * id 	提现 	String 	必填 	银行卡ID，由查询银行卡信息获取 
	 * payPsw 	提现 	String 	可选 	支付密码 
	 */
	public  JSONObject withdraw(String amt, String id, String payPsw){
		JSONObject json = new JSONObject();
		try {
			// The amount goes through multiply100, and the card id is parsed to a long;
			// non-numeric ids throw NumberFormatException to the caller.
			json.put("amount", StringUtil.multiply100(amt));
			json.put("bankCardId", Long.parseLong(id));
			// The password is added only when it is non-null and non-empty, and it is stored as
			// given without hashing. tradeInfo is a fixed value, not taken from the caller.
			if(payPsw!=null&&!payPsw.equals("")){
				json.put("password", payPsw);
				}
			json.put("tradeInfo", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 查询帮币
	 */
	public  JSONObject myRedPackets(){
		JSONObject json = new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 分页查询已发出帮币
	 * @param index 起始行号
	 * @param step 显示条数
	 */
	public  JSONObject findDistributedRedPacket(int index, int step){
		JSONObject json = new JSONObject();
		try {
			json.put("start", index);
			json.put("limit", step);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 分页查询已接收帮币
	 * @param index 起始行号
	 * @param step 显示条数
	 */
	public  JSONObject findReceivedRedPacket(int index, int step){
		JSONObject json = new JSONObject();
		try {
			json.put("start", index);
			json.put("limit", step);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 查询提现中帮币
	 */
	public  JSONObject withdraw(){
		// This no-argument overload builds the fixed body for the in-withdrawal query; the
		// two-argument withdraw above is a different request.
		JSONObject json = new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 分页查询提现帮币
	 * @param index 起始行号
	 * @param step 显示条数
	 */
	public  JSONObject findRedPacketWithdrawFromApp(int index, int step){
		JSONObject json = new JSONObject();
		try {
			json.put("start", index);
			json.put("limit", step);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 帮币分发 ①
	 * @param totalCount 红包个数
	 * @param amt 红包金额
	 * @param addRemark  帮币留言
	 */
	public  JSONObject distribute(String totalCount,String amt,String addRemark){
		JSONObject json = new JSONObject();
		try {
			// totalCount stays a string, and amt goes through multiply100.
			json.put("totalCount", totalCount);
			json.put("amt",StringUtil.multiply100(amt));
			json.put("addRemark", addRemark);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	// ②红包的分享地址
	public  JSONObject redpacketsdistributeShareUrl(String id){
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//③安卓使用帮币分发（不带验证码，分给多人）支付
	public  JSONObject distributePayxx(String totalCount,String amt,String addRemark){
		JSONObject json = new JSONObject();
		try {
			json.put("totalCount", totalCount);
			// amt is stored as given, without the multiply100 step that distribute applies.
			// businessSource marks the call as coming from ANDROID.
			json.put("amt",amt);
			json.put("addRemark",addRemark);
			json.put("businessSource","ANDROID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * （待支付）支付后才可以查看拆分的红包信息，ID由①获得
	 * @param distributeId ID
	 * @param distributePayPwd  支付密码
	 */
	public  JSONObject distributePay(String distributeId, String distributePayPwd){
		JSONObject json = new JSONObject();
		try {
			// serviceFunction names the operation inside the body itself. The password is included
			// only when non-empty, as in withdraw and accountPay.
			json.put("serviceFunction", "distributePay");
			json.put("id", distributeId);
			if(distributePayPwd!=null&&!distributePayPwd.equals("")){
			json.put("password",distributePayPwd);}
			json.put("businessSource","ANDROID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	/**
	 * 停止帮币
	 * @param distributeId 帮币ID
	 */
	public  JSONObject stopDistribute(String distributeId){
		JSONObject json = new JSONObject();
		try {
			json.put("id", distributeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 接收可转账帮币到账户，ID由接收好友帮币获得
	 * @param receiveNo 帮币接收号
	 */
	public  JSONObject receive(String receiveNo){
		JSONObject json = new JSONObject();
		try {
			json.put("receiveNo", receiveNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//9.帮客户端个人中心故障申报功能
	public  JSONObject repair(String companyNo,String mobile,String content){
		JSONObject json =new JSONObject();
		try {
			// companyNo and content are URL-encoded before being stored, so the JSON holds
			// percent-encoded text, e.g. "A B" becomes "A+B". Because the handler catches every
			// Exception, a null argument ends the fill early and returns only the fields already
			// put.
			json.put("companyNo", URLEncoder.encode(companyNo,"UTF-8"));
			json.put("mobile", mobile);
			json.put("content", URLEncoder.encode(content,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//4.帮客户端查询园区访客申请信息服务
	public  JSONObject eleasePassApplyQuery(){
		JSONObject json =new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//帮客户端通行证的二维码下载
	public  JSONObject releasePassImage(){
		JSONObject json =new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//6.帮客户端获取当前访客通行的服务
	public  JSONObject findCompanyList(){
		JSONObject json =new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//7.帮客户端申请园区访客通行的功能
	public  JSONObject releasepass(String companyNo,String passTime,String mobile,String goods){
		JSONObject json =new JSONObject();
		try {
			// companyNo and goods are URL-encoded as in repair, while passTime and mobile are
			// stored as given.
			json.put("companyNo", URLEncoder.encode(companyNo,"UTF-8"));
			json.put("passTime", passTime);
			json.put("mobile", mobile);
			json.put("goods", URLEncoder.encode(goods,"UTF-8"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 帮币备注，ID由接收好友帮币获得
	 */
	public  JSONObject receiveRemark(String distributeId,String remark){
		JSONObject json =new JSONObject();
		try {
			// The distribute id goes under "id" with the free-text remark.
			json.put("id", distributeId);
			json.put("remark", remark);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 返回可继续使用的帮币附件
	 */
	public  JSONObject getNewRedPacketToDistribute(String distributeId){
			JSONObject json =new JSONObject();
			try {
				json.put("id", distributeId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
			}
	
	
	//修改地址
	public  JSONObject updateAddress(long id,String consignee,String phoneNo,String address,String defualtAddress){
		JSONObject json =new JSONObject();
		try {
			// province, city and district are always sent as fixed values, not taken from the
			// caller. The default flag uses the key "defaltAddress", the same key addAddress uses.
			json.put("id",id);
			json.put("consignee", consignee);
			json.put("phoneNo", phoneNo);
			json.put("address", address);
			json.put("defaltAddress", defualtAddress);
			json.put("province", "");
			json.put("city", "");
			json.put("district", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//设置默认地址
	public  JSONObject setDefualt(long id){
		JSONObject json =new JSONObject();
		try {
			json.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//新增地址
	public  JSONObject addAddress(String consignee,String phoneNo,String address,String defualtAddress){
		JSONObject json =new JSONObject();
		try {
			
			// Same fields as updateAddress but without an id.
			json.put("consignee", consignee);
			json.put("phoneNo", phoneNo);
			json.put("address", address);
			json.put("defaltAddress", defualtAddress);
			json.put("province", "");
			json.put("city", "");
			json.put("district", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//删除用户收货地址
	public  JSONObject deleteAddress(long id){
		JSONObject json =new JSONObject();
		try {
			// The address id is sent as a long, as in setDefualt and updateAddress.
			json.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//查看个人默认收货地址list
	public  JSONObject addressList(){
		JSONObject json =new JSONObject();
		try {
			json.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 安卓使用用户余额支付
	 * @param password  支付密码(可选)
	 * */					
	public JSONObject accountPay(String merchantNo, String amt, String merOrderNo, String memberNo, String password) {
		JSONObject json =new JSONObject();
		try {
			// amt goes through multiply100, while merchantNo and memberNo stay strings here,
			// unlike request. The password is added only when non-empty.
			json.put("serviceFunction", "accountPay");
			json.put("merchantNo", merchantNo);
			json.put("amt", StringUtil.multiply100(amt));
			json.put("merOrderNo", merOrderNo);
			json.put("memberNo",memberNo);
			if(password!=null&&!password.equals("")){
				json.put("password", password);
			}
			json.put("businessSource","ANDROID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
}
