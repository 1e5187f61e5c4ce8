/*
 * Part of the stand-in for the wallet's backend server (see BackendServer): all of its state, in
 * memory — members, login sessions, SMS codes, cashier orders, merchants, bank pages waiting to be
 * paid, red-packet batches and receipts, repair and release-pass applications. Money is in cents.
 * Callers hold the lock on the Store (BackendServer does it per request).
 */
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    // 平台参数（entity.Params），金额为分
    static final String PLATFORM_NO = "10001", PLATFORM_NAME = "钱包";
    static final long RECHARGE_MIN = 100;           // 充值起点 1 元
    static final long PAY_MAX = 2000000;            // 每笔支付上限 2 万元
    static final long PAY_DAY_LIMIT = 5000000;      // 每日支付限额 5 万元
    static final long ACCOUNT_MAX = 10000000;       // 余额上限 10 万元
    static final long CARD_LIMIT = 5;               // 绑卡张数上限
    static final long WITHDRAW_MIN = 100, WITHDRAW_FEE = 200, WITHDRAW_FEE_MAX = 200;
    static final long NO_PWD_MAX = 50000;           // 免密限额最高 500 元
    static final int TOKEN_SECONDS = 7200;
    static final String SERVICE_TEL = "400-800-1234";

    /** 支持的银行：代码 -> 名称（与 common/util/BankImage 的代码一致）。 */
    static final Map<String, String> BANKS = new LinkedHashMap<String, String>();

    static {
        String[] b = {"ICBC", "工商银行", "ABC", "农业银行", "BOC", "中国银行", "CCB", "建设银行",
                "BOCM", "交通银行", "CMB", "招商银行", "CITIC", "中信银行", "CEB", "光大银行", "CIB", "兴业银行",
                "CMBC", "民生银行", "HXB", "华夏银行", "PAB", "平安银行", "CGB", "广发银行", "PSBC", "邮政储蓄"};
        for (int i = 0; i < b.length; i += 2) BANKS.put(b[i], b[i + 1]);
    }

    final Map<String, Member> members = new LinkedHashMap<String, Member>();   // memberNo -> 会员
    final Map<String, Session> sessions = new HashMap<String, Session>();      // accessToken -> 会话
    final Map<String, Session> refreshes = new HashMap<String, Session>();     // refreshToken -> 会话
    final Map<String, Sms> sms = new HashMap<String, Sms>();                   // 手机号 -> 最近发的验证码
    final Map<String, Process> processes = new HashMap<String, Process>();     // processCode -> 验证过的手机号
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();      // 收银台订单号 -> 订单
    final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
    final Map<String, Ticket> tickets = new HashMap<String, Ticket>();         // 银行页面的票据 -> 待付款项
    final Map<String, Batch> batches = new LinkedHashMap<String, Batch>();     // 红包批次
    final Map<String, Batch> packetCodes = new HashMap<String, Batch>();       // 当前可领的红包码 -> 批次
    final List<Receipt> receipts = new ArrayList<Receipt>();                   // 已领的红包
    final List<FeeOption> feeOptions = new ArrayList<FeeOption>();             // 话费充值选项
    final Map<String, FeeOrder> feeOrders = new LinkedHashMap<String, FeeOrder>(); // 话费商户订单号 -> 订单
    final Map<String, Long> phoneCredit = new HashMap<String, Long>();         // 手机号 -> 已充话费（分）
    final Map<String, String> companies = new LinkedHashMap<String, String>(); // 园区单位：编号 -> 名称
    final List<Repair> repairs = new ArrayList<Repair>();                      // 故障申报
    final List<Pass> passes = new ArrayList<Pass>();                           // 放行申请
    final Map<String, Object> extra = new HashMap<String, Object>();           // 其它文件各自的状态
    private final Map<String, Long> seqs = new HashMap<String, Long>();
    private final SecureRandom random = new SecureRandom();

    static class Session {
        String memberNo, accessToken, refreshToken;
        long expiresAt;
    }

    static class Sms {
        String code;
        long expiresAt;
        boolean used;
    }

    static class Process {
        String mobile, smsCode;
        long expiresAt;
    }

    /** 收银台订单：TRANSFER 转给会员，PAYMENT 付给商户。 */
    static class Order {
        String orderNo, businessNo, orderType, payerNo, payeeNo, merchantNo, merchantOrderNo, tradeInfo, createTime;
        long amount;
        String status = "WAIT";        // WAIT 待付 / PAID 已付
    }

    static class Merchant {
        String merchantNo, name;
        long balance;
    }

    /** 银行页面要完成的一笔款：RECHARGE 充值到余额，ORDER 用卡付收银台订单。 */
    static class Ticket {
        String ticket, kind, memberNo, orderNo;
        long amount, cardId;
        boolean done;
    }

    /** 红包批次（entity.RedPacketInfo），amt 为单个红包金额。 */
    static class Batch {
        String id, memberNo, businessNo, remark, addRemark, createTime, updateTime, stopTime = "", stopBusinessNo = "";
        String status = "2";           // 2 分发中，3 分发结束
        String code;                   // 当前待领的红包码
        int totalCount, distributedCount;
        long amt;
        long createdAt;
    }

    /** 领到的一个红包（entity.RedPacketRecordInfo）。 */
    static class Receipt {
        String id, batchId, distributeNo, receiveNo, receiveRemark = "", createTime, receiveTime;
        long amt;
    }

    /** 话费充值选项：面值 face，售价 price。 */
    static class FeeOption {
        String id, telecom;
        long face, price;
    }

    /** 话费商户的订单，经收银台付款后到账。 */
    static class FeeOrder {
        String orderNo, mobileNo, memberNo, optionId, tradeTime;
        long face, price;
        boolean paid;
    }

    /** 故障申报。 */
    static class Repair {
        String id, memberNo, companyNo, mobile, content, status, createTime;
        final List<byte[]> images = new ArrayList<byte[]>();
    }

    /** 园区放行申请，附物品照片。 */
    static class Pass {
        String id, memberNo, companyNo, passTime, mobile, goods, status, applyTime;
        final List<byte[]> images = new ArrayList<byte[]>();
        final List<String> types = new ArrayList<String>();
    }

    // ---------------------------------------------------------------- 编号、时间

    synchronized long next(String kind, long first) {
        Long v = seqs.get(kind);
        long n = v == null ? first : v + 1;
        seqs.put(kind, n);
        return n;
    }

    String orderNo() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + next("order", 100001);
    }

    String businessNo() {
        return String.valueOf(next("business", 3000000001L));
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String yuan(long cents) {
        return new java.math.BigDecimal(cents).movePointLeft(2).setScale(2).toPlainString();
    }

    // ---------------------------------------------------------------- 会员、会话

    Member memberByMobile(String mobile) {
        if (mobile == null) return null;
        for (Member m : members.values()) if (mobile.trim().equals(m.mobile)) return m;
        return null;
    }

    Member newMember(String mobile) {
        Member m = new Member(String.valueOf(next("member", 100000001L)));
        m.mobile = mobile;
        m.createDate = now();
        members.put(m.memberNo, m);
        return m;
    }

    Member memberByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        Session s = sessions.get(token);
        if (s == null) return null;
        if (s.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return members.get(s.memberNo);
    }

    /** 新会话，回 entity Token 的字段。 */
    JsonObject openSession(Member m) {
        Session s = new Session();
        s.memberNo = m.memberNo;
        s.accessToken = randomHex(16);
        s.refreshToken = randomHex(16);
        s.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        sessions.put(s.accessToken, s);
        refreshes.put(s.refreshToken, s);
        return tokenJson(s);
    }

    static JsonObject tokenJson(Session s) {
        return BackendServer.obj("accessToken", s.accessToken, "expire", TOKEN_SECONDS, "refreshToken", s.refreshToken);
    }

    /** 会员的所有会话失效（改手机号后须重新登录）。 */
    void closeSessions(String memberNo) {
        sessions.values().removeIf(s -> s.memberNo.equals(memberNo));
        refreshes.values().removeIf(s -> s.memberNo.equals(memberNo));
    }

    /** entity.Params */
    static JsonObject params() {
        return BackendServer.obj("allUserRgeMinAmount", RECHARGE_MIN, "realNameBindCardLimit", CARD_LIMIT,
                "realNamePayAmountLimit", PAY_DAY_LIMIT, "realNamePayMaxAmount", PAY_MAX,
                "realNameAcctMaxBalance", ACCOUNT_MAX, "realNameRgeMaxAmount", ACCOUNT_MAX,
                "withdrawMinAmt", WITHDRAW_MIN, "withdrawFeeMode", "COUNT", "withdrawFee", WITHDRAW_FEE,
                "withdrawMaxFeeAmt", WITHDRAW_FEE_MAX, "serviceTelephone", SERVICE_TEL);
    }

    // ---------------------------------------------------------------- 消息、交易记录

    void message(Member m, String content) {
        Member.Msg msg = new Member.Msg();
        msg.id = (int) next("message", 1);
        msg.content = content;
        msg.createDate = now();
        m.messages.add(0, msg);
    }

    Member.Trade trade(Member m, String orderType, String business, String tradeInfo, boolean in, long amt,
                       String orderNo, String businessNo) {
        Member.Trade t = new Member.Trade();
        t.orderType = orderType;
        t.business = business;
        t.tradeInfo = tradeInfo;
        t.inFlag = in;
        t.amt = amt;
        t.orderNo = orderNo;
        t.businessNo = businessNo;
        t.tradeTime = now();
        t.orderName = business;
        m.trades.add(0, t);
        return t;
    }

    /** 今天已付出的钱（转账、支付、派红包），用于每日限额。 */
    long paidToday(Member m) {
        String today = now().substring(0, 10);
        long sum = 0;
        for (Member.Trade t : m.trades) {
            if (!t.inFlag && t.tradeTime.startsWith(today) && !"WITHDRAW".equals(t.orderType)) sum += t.amt;
        }
        return sum;
    }
}
