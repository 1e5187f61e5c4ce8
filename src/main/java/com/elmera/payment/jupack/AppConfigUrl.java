package com.elmera.payment.jupack;

/**
 * 应用程序URL
 */
public class AppConfigUrl {

    /**
     * 网络接口使用的KEY
     */
    public static final String APPSECRET = "YOUR_APP_SECRET";
    public static final String DEVELOPER = "YOUR_DEVELOPER_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String SIGNPARAM = "YOUR_SIGN_PARAM";

    /*auth**/
    public static final String LOGIN = "/login.do";//登入
    public static final String LOGOUT = "/logout.do";
    /**
     * This is a separate endpoint from LOGIN, so a change to the login path does not move the
     * token refresh.
     */
    public static final String REFRESHTOKEN = "/refreshToken.do";//token刷新
    public static final String MOBILEVERSION = "/mobileVersion.do";//版本检查
    public static final String EXISTMEMBERBYMOBILE = "/member/existMemberByMobile.do";//判断用户手机号是否存在
    public static final String REGISTER = "/member/personRegister.do";//注册
    public static final String RESETLOGINPSWD = "/member/resetLoginPassword.do";//重置登入密码
    public static final String MODIFYPAYPSWD = "/member/updatePayPassword.do";//修改支付密码
    public static final String RESETPAYPSWD = "/member/resetPayPassword.do";//重置支付密码



    /*收款交易/接口*/
    public static final String CONFIRMBYACCOUNT = "/cashier/payment/confirmByAccount.do";//交易
    public static final String CONFIRMBYBANK = "/cashier/payment/confirmByBank.do";//调用银行
    public static final String GOCASHIER = "/cashier/payment/goCashier.do";//交易
    public static final String REQUEST = "/cashier/payment/request.do";//生成二维码
    public static final String TRANSFER = "/trade/transfer.do";//转账
    public static final String WITHDRAW = "/trade/withdraw.do";//提现
    /**
     * AccountRechargeActivity posts here with the amount and bank card id. The reply carries the
     * action URL and apiMap that it forwards to the payment page.
     */
    public static final String RECHARGE = "/trade/recharge.do";//充值
    public static final String TRADEBILL = "/trade/tradeBill.do";//交易记录

    /*个人信息的一些接口*/
    public static final String PERSONALACCOUNT = "/member/personAccount.do";//个人账户
    public static final String PERSONMEMBERINFO = "/member/personMemberInfo.do";//个人信息
    public static final String BINDBANKCARD = "/member/bindBankCard.do";// 绑定银行卡
    public static final String BANKCARDLIST = "/member/bankCardList.do";// 银行卡列表
    public static final String DELETEBANKCARD = "/member/deleteBankCard.do";//删除银行卡
    /**
     * Upload and fetch of the head image are two different paths, UPLOADHEADIMAGE and HANDIMAGE,
     * so renaming one does not affect the other.
     */
    public static final String UPLOADHEADIMAGE = "/member/uploadHeadImage.do";//上传头像
    public static final String HANDIMAGE = "/member/headImage.do";//拿头像
    public static final String UPDATEPERSONMOBILE = "/member/updatePersonMobile.do";//修改手机号
    public static final String NOPWDLIMIT = "/member/updateNoPwdLimit.do";//修改免密支付限额
    public static final String MODIFYLOGINPSWD = "/member/updateLoginPassword.do";//修改登入密码
    public static final String SUPPORTBANK = "/member/supportBank.do";//支持的银行
    public static final String FINDSECRET = "/member/findSecret.do";//手机宝令
    /**
     * The existing comments number these three real-name steps 1/3 to 3/3. The paths themselves
     * carry no order, so the sequence is kept only by whoever calls them.
     */
    public static final String AUTHENTICATIONJOBNUM = "/member/authenticationJobNum.do";//实名认证1/3 姓名和工号
    public static final String AUTHENTICATIONCERT = "/member/authenticationCert.do";//实名认证2/3 身份证号
    public static final String AUTHENTICATION = "/member/authentication.do";//实名认证3/3 确认

    /*地址的一些接口*/
    public static final String ADDRESS_ADD = "/address/addAddress.do";
    public static final String ADDRESS_DELETE = "/address/deleteAddress.do";
    public static final String ADDRESS_UPDATE = "/address/updateAddress.do";
    public static final String ADDRESS_QUERY = "/address/addressList.do";
    public static final String ADDRESS_DEFAULT = "/address/setDefaultAddress.do";


    /*手机充值*/
    public static final String MOBILERECHARGE = "/mobileFee/recharge.do";//话费充值
    public static final String RECHARGEOPTIONS = "/mobileFee/rechargeOptions.do";//话费充值可选列表

    /*报修列表*/
    public static final String COMPANYLIST = "/repair/companyList.do";

    /*短信验证/接口*/
    public static final String SMSCODESEND = "/sms/codeSend.do";//短信验证码下发
    public static final String SMSCODEVERIFY = "/sms/codeVerify.do";//短信验证码验证

    /*报修模块*/
    public static final String REPAIR = "/repair/repair.do";//报修

    /*放行接口*/
    public static final String RELEASEPASS = "/releasepass/releasePass.do";//放行
    public static final String RELEASEPASSAPPLYQUERY = "/releasepass/releasePassApplyQuery.do";//放行申请查询
    /**
     * Unlike the two release-pass paths above it, this one lives under /repair/, not
     * /releasepass/.
     */
    public static final String RELEASEPASSIMAGE = "/repair/releasePassImage.do";//放行图片

    /*红包的接口*/
    public static final String DISTRIBUTE = "/redpackets/distribute.do";//派发红包
    public static final String STOPDISTRIBUTE = "/redpackets/stopDistribute.do";//停止派发红包
    public static final String GETNEWREDPACKET = "/redpackets/getNewRedPacket.do";
    public static final String MYREDPACKETS = "/redpackets/myRedPackets.do";
    public static final String SHAREURL = "/redpackets/distributeShareUrl.do";
    public static final String RECEIVE = "/redpackets/receive.do";//接收红包
    public static final String RECEIVELIST = "/redpackets/receivedList.do";//拿红包列表
    public static final String RECEIVEREMARK = "/redpackets/receiveRemark.do";
    public static final String DISTRIBUTEDLIST = "/redpackets/distributedList.do";
    /**
     * This red-packet withdrawal is a different endpoint from WITHDRAW (/trade/withdraw.do), and
     * withdrawals of the account balance use WITHDRAW.
     */
    public static final String REDPACKETWITHDRAW = "/redpackets/withdraw.do";//红包提现
    public static final String WITHDRAWLIST= "/redpackets/withdrawList.do";

    /****************Message********************/
    public static final String MYMESSAGELIST = "/msg/myMessageList.do";
    public static final String MYMESSAGEDETAIL = "/msg/messageDetail.do";
    /**
     * This returns only a count, while MYMESSAGELIST and MYMESSAGEDETAIL fetch the messages
     * themselves.
     */
    public static final String NEWMESSAGECOUNT = "/msg/newMessageCount.do";//新消息条数
    public static final String ADDBOUNDINFO = "/msg/addBoundInfo.do";//添加推送服务

}
