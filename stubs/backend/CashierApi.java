/*
 * Part of the stand-in for the wallet's backend server (see BackendServer): the cashier — merchant
 * requests, goCashier, paying an order from the balance or from a card — the bank's web page that
 * cards are charged through (it stands in for the bank's own page too), and the mobile-fee
 * merchant with its recharge options. Money is in cents.
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Raw;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class CashierApi {
    static final String FEE_MERCHANT = "800000001";
    static final List<String> CHINAMOBILE = Arrays.asList("134", "135", "136", "137", "138", "139", "147", "150",
            "151", "152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198");
    static final List<String> CHINAUNICOM = Arrays.asList("130", "131", "132", "145", "155", "156", "166", "167",
            "171", "175", "176", "185", "186", "196");
    static final List<String> CHINATELCOM = Arrays.asList("133", "149", "153", "162", "173", "177", "180", "181",
            "189", "190", "191", "193", "199");

    static void register(final BackendServer s) {
        final Store st = s.store;
        Store.Merchant fee = new Store.Merchant();
        fee.merchantNo = FEE_MERCHANT;
        fee.name = "话费充值中心";
        st.merchants.put(fee.merchantNo, fee);
        // 各运营商的面值和折扣（千分比）
        String[] ops = {"CHINAMOBILE", "995", "CHINAUNICOM", "990", "CHINATELCOM", "985", "OTHER", "1000"};
        long[] faces = {1000, 2000, 3000, 5000, 10000, 20000, 30000, 50000};
        for (int i = 0; i < ops.length; i += 2) {
            for (long face : faces) {
                Store.FeeOption o = new Store.FeeOption();
                o.telecom = ops[i];
                o.face = face;
                o.price = (face * Long.parseLong(ops[i + 1]) + 500) / 1000;
                o.id = ops[i] + "-" + face / 100;
                st.feeOptions.add(o);
            }
        }

        s.route("/mobileFee/rechargeOptions.do", r -> {
            r.member();
            String mobile = r.need("mobileNo");
            String telecom = telecom(mobile);
            JsonArray a = new JsonArray();
            for (Store.FeeOption o : st.feeOptions) {
                if (o.telecom.equals(telecom)) {
                    // entity.RechargeInfo 把两个金额当文字显示；分值另给 faceAmt / payAmt
                    a.add(BackendServer.obj("id", o.id, "telecom", o.telecom,
                            "rechargeAmount", (o.face / 100) + "元", "payAmount", Store.yuan(o.price) + "元",
                            "faceAmt", o.face, "payAmt", o.price));
                }
            }
            Long credit = st.phoneCredit.get(mobile);
            return BackendServer.obj("mobileNo", mobile, "userPhoneTelecom", telecom, "telecomRechargeOptions", a,
                    "rechargedAmount", credit == null ? 0 : credit);
        });

        // 话费商户下单，回给客户端去 request.do 的参数（都是字符串）
        s.route("/mobileFee/recharge.do", r -> {
            Member m = r.member();
            String mobile = r.need("mobileNo");
            String telecom = telecom(mobile);
            String id = r.need("rechargeOptionId");
            Store.FeeOption opt = null;
            for (Store.FeeOption o : st.feeOptions) if (o.id.equals(id) && o.telecom.equals(telecom)) opt = o;
            if (opt == null) throw new ApiError("200050", "充值选项不存在");
            Store.FeeOrder fo = new Store.FeeOrder();
            fo.orderNo = String.valueOf(st.next("feeOrder", 7000000001L));
            fo.mobileNo = mobile;
            fo.memberNo = m.memberNo;
            fo.optionId = opt.id;
            fo.face = opt.face;
            fo.price = opt.price;
            fo.tradeTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            st.feeOrders.put(fo.orderNo, fo);
            String back = s.baseUrl() + "/bank/return.do?next=UserAssetActivity&orderNo=" + fo.orderNo;
            return BackendServer.obj("merchantNo", FEE_MERCHANT, "orderNo", fo.orderNo, "amount", String.valueOf(fo.price),
                    "tradeTime", fo.tradeTime, "goodsName", "话费充值" + Store.yuan(fo.face) + "元",
                    "goodsDesc", "为 " + mobile + " 充值话费 " + Store.yuan(fo.face) + " 元", "goodsType", "1",
                    "timeout", "30", "showUrl", back, "resultUrl", back, "notifyUrl", "");
        });

        // 商户请求收银台订单
        s.route("/cashier/payment/request.do", r -> {
            Member m = r.member();
            if (!m.memberNo.equals(r.need("memberNo"))) throw new ApiError("200060", "会员号与登录账户不符");
            Store.Merchant mc = st.merchants.get(r.need("merchantNo"));
            if (mc == null) throw new ApiError("200061", "商户不存在");
            String merchantOrderNo = r.need("orderNo");
            long amount = r.lng("amount");
            if (amount <= 0) throw new ApiError("200041", "金额须大于 0");
            if (FEE_MERCHANT.equals(mc.merchantNo)) {
                Store.FeeOrder fo = st.feeOrders.get(merchantOrderNo);
                if (fo == null || !fo.memberNo.equals(m.memberNo)) throw new ApiError("200062", "商户订单不存在");
                if (fo.paid) throw new ApiError("200047", "该订单已支付");
                if (fo.price != amount) throw new ApiError("200063", "订单金额不符");
            }
            for (Store.Order o : st.orders.values()) {   // 同一商户订单只开一个收银台订单
                if (mc.merchantNo.equals(o.merchantNo) && merchantOrderNo.equals(o.merchantOrderNo)) {
                    if (!"WAIT".equals(o.status)) throw new ApiError("200047", "该订单已支付");
                    return BackendServer.obj("orderNo", o.orderNo, "businessNo", o.businessNo);
                }
            }
            Store.Order o = new Store.Order();
            o.orderNo = st.orderNo();
            o.businessNo = st.businessNo();
            o.orderType = "PAYMENT";
            o.payerNo = m.memberNo;
            o.merchantNo = mc.merchantNo;
            o.merchantOrderNo = merchantOrderNo;
            o.amount = amount;
            o.tradeInfo = r.str("goodsName", mc.name);
            o.createTime = Store.now();
            st.orders.put(o.orderNo, o);
            return BackendServer.obj("orderNo", o.orderNo, "businessNo", o.businessNo);
        });

        s.route("/cashier/payment/goCashier.do", r -> {
            Member m = r.member();
            Store.Order o = waitingOrder(st, m, r.need("orderNo"));
            if (!o.businessNo.equals(r.need("businessNo"))) throw new ApiError("200064", "订单不存在");
            JsonArray debit = new JsonArray(), credit = new JsonArray();
            for (Member.Card c : m.cards) {
                JsonObject j = BackendServer.obj("memberCardId", String.valueOf(c.id), "bankCode", c.bankCode,
                        "bankName", c.bankName, "cardType", c.cardType, "lastCardNo", c.lastFour());
                ("CREDIT".equals(c.cardType) ? credit : debit).add(j);
            }
            String info = o.tradeInfo;
            if ("TRANSFER".equals(o.orderType)) {
                String to = "转账给 " + st.members.get(o.payeeNo).displayName();
                info = info.isEmpty() ? to : to + "（" + info + "）";
            }
            return BackendServer.obj("orderNo", o.orderNo, "businessNo", o.businessNo, "orderType", o.orderType,
                    "tradeInfo", info, "tradeAmt", o.amount, "accountBalance", m.balance,
                    "debitCardList", debit, "debitBool", debit.size() > 0,
                    "creditCardList", credit, "creditBool", credit.size() > 0);
        });

        s.route("/cashier/payment/confirmByAccount.do", r -> {
            Member m = r.member();
            Store.Order o = waitingOrder(st, m, r.need("orderNo"));
            MoneyApi.checkPayPassword(m, r, o.amount);
            MoneyApi.checkAmount(st, m, o.amount);
            if (o.amount > m.balance) throw new ApiError("200046", "余额不足");
            complete(st, o, null);
            return BackendServer.obj("orderNo", o.orderNo, "status", o.status, "accountAmount", m.balance);
        });

        s.route("/cashier/payment/confirmByBank.do", r -> {
            Member m = r.member();
            Store.Order o = waitingOrder(st, m, r.need("orderNo"));
            Member.Card c = m.card(r.lng("memberCardId"));
            if (c == null) throw new ApiError("200014", "银行卡不存在");
            MoneyApi.checkAmount(st, m, o.amount);
            return bankForm(s, ticket(st, "ORDER", m, o.amount, c.id, o.orderNo), c);
        });

        // 银行页面：带着票据载入即完成扣卡，再把浏览器带到含 UserAssetActivity 的地址
        s.route("/bank/pay.do", r -> {
            Store.Ticket t = st.tickets.get(r.field("ticket") == null ? "" : r.field("ticket"));
            String fail = null;
            Member m = t == null ? null : st.members.get(t.memberNo);
            Member.Card c = m == null ? null : m.card(t.cardId);
            Store.Order o = t == null || t.orderNo == null ? null : st.orders.get(t.orderNo);
            if (t == null || m == null) fail = "无效的支付请求";
            else if (t.done) fail = "该笔款项已处理";
            else if (c == null) fail = "银行卡已解绑";
            else if ("ORDER".equals(t.kind) && (o == null || !"WAIT".equals(o.status))) fail = "订单已支付或已关闭";
            String back = s.baseUrl() + "/bank/return.do?next=UserAssetActivity&result=" + (fail == null ? "success" : "fail");
            if (fail != null) return bankPage("支付未完成", fail, back);
            t.done = true;
            if ("RECHARGE".equals(t.kind)) {
                m.balance += t.amount;
                Member.Trade tr = st.trade(m, "RECHARGE", "账户充值", "从" + c.bankName + "尾号 " + c.lastFour() + " 充值",
                        true, t.amount, st.orderNo(), st.businessNo());
                tr.orgCode = c.bankCode;
                tr.orderName = c.bankName;
                tr.memberCardName = c.bankName + "尾号 " + c.lastFour();
                st.message(m, "您已从" + c.bankName + "尾号 " + c.lastFour() + " 充值 " + Store.yuan(t.amount) + " 元。");
            } else {
                complete(st, o, c);
            }
            return bankPage(c.bankName + " 网上支付", "尾号 " + c.lastFour() + " 的银行卡已付款 " + Store.yuan(t.amount)
                    + " 元，支付成功。", back + "&orderNo=" + (o != null ? o.orderNo : ""));
        });

        s.route("/bank/return.do", r -> bankPage("交易结果",
                "success".equals(r.field("result")) ? "交易已完成，正在返回钱包。" : "交易未完成，正在返回钱包。", null));
    }

    static String telecom(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new ApiError("100003", "手机号码格式有误");
        String p = mobile.substring(0, 3);
        if (CHINAMOBILE.contains(p)) return "CHINAMOBILE";
        if (CHINAUNICOM.contains(p)) return "CHINAUNICOM";
        if (CHINATELCOM.contains(p)) return "CHINATELCOM";
        return "OTHER";
    }

    static Store.Order waitingOrder(Store st, Member m, String orderNo) {
        Store.Order o = st.orders.get(orderNo);
        if (o == null || !m.memberNo.equals(o.payerNo)) throw new ApiError("200064", "订单不存在");
        if (!"WAIT".equals(o.status)) throw new ApiError("200047", "该订单已支付");
        return o;
    }

    static Store.Ticket ticket(Store st, String kind, Member m, long amount, long cardId, String orderNo) {
        Store.Ticket t = new Store.Ticket();
        t.ticket = st.randomHex(12);
        t.kind = kind;
        t.memberNo = m.memberNo;
        t.amount = amount;
        t.cardId = cardId;
        t.orderNo = orderNo;
        st.tickets.put(t.ticket, t);
        return t;
    }

    /** 客户端拼成表单 POST 到 action 的内容。 */
    static JsonObject bankForm(BackendServer s, Store.Ticket t, Member.Card c) {
        JsonObject api = BackendServer.obj("ticket", t.ticket, "amount", String.valueOf(t.amount),
                "bankCode", c.bankCode, "cardLastFour", c.lastFour());
        if (t.orderNo != null) api.addProperty("orderNo", t.orderNo);
        return BackendServer.obj("action", s.baseUrl() + "/bank/pay.do", "apiMap", api);
    }

    /** 付款：余额（card 为 null）或银行卡；给收款方入账，记双方交易和消息。 */
    static void complete(Store st, Store.Order o, Member.Card card) {
        Member payer = st.members.get(o.payerNo);
        long amt = o.amount;
        if (card == null) payer.balance -= amt;
        o.status = "PAID";
        String by = card == null ? "余额" : card.bankName + "尾号 " + card.lastFour();
        Member.Trade out;
        if ("TRANSFER".equals(o.orderType)) {
            Member payee = st.members.get(o.payeeNo);
            payee.balance += amt;
            out = st.trade(payer, "TRANSFER", "转账",
                    o.tradeInfo.isEmpty() ? "转账给 " + payee.displayName() : o.tradeInfo, false, amt, o.orderNo, o.businessNo);
            out.orderName = payee.displayName();
            out.otherMemberNo = Long.parseLong(payee.memberNo);
            Member.Trade in = st.trade(payee, "TRANSFER", "转账",
                    o.tradeInfo.isEmpty() ? "来自 " + payer.displayName() + " 的转账" : o.tradeInfo, true, amt, o.orderNo, o.businessNo);
            in.orderName = payer.displayName();
            in.otherMemberNo = Long.parseLong(payer.memberNo);
            st.message(payer, "您已用" + by + "向 " + payee.displayName() + " 转账 " + Store.yuan(amt) + " 元。");
            st.message(payee, payer.displayName() + " 向您转账 " + Store.yuan(amt) + " 元，已存入账户余额。");
        } else {
            Store.Merchant mc = st.merchants.get(o.merchantNo);
            mc.balance += amt;
            out = st.trade(payer, "PAYMENT", o.tradeInfo, o.tradeInfo, false, amt, o.orderNo, o.businessNo);
            out.orderName = mc.name;
            out.otherMemberNo = Long.parseLong(mc.merchantNo);
            if (card == null) payer.fumi += amt / 100;
            st.message(payer, "您已用" + by + "向 " + mc.name + " 支付 " + Store.yuan(amt) + " 元（" + o.tradeInfo + "）。");
            Store.FeeOrder fo = FEE_MERCHANT.equals(mc.merchantNo) ? st.feeOrders.get(o.merchantOrderNo) : null;
            if (fo != null) {
                fo.paid = true;
                Long had = st.phoneCredit.get(fo.mobileNo);
                st.phoneCredit.put(fo.mobileNo, (had == null ? 0 : had) + fo.face);
                st.message(payer, "已为 " + fo.mobileNo + " 充值话费 " + Store.yuan(fo.face) + " 元。");
            }
        }
        if (card != null) {
            out.orgCode = card.bankCode;
            out.memberCardName = by;
        }
    }

    static Raw bankPage(String title, String text, String next) {
        String go = next == null ? "" : "<meta http-equiv=\"refresh\" content=\"1;url=" + next + "\">";
        String link = next == null ? "" : "<p><a id=\"next\" href=\"" + next + "\">返回钱包</a></p>"
                + "<script>setTimeout(function(){location.href='" + next + "';},800);</script>";
        return Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" + go
                + "<title>" + BackendServer.esc(title) + "</title></head><body><h3>" + BackendServer.esc(title) + "</h3><p id=\"result\">" + text + "</p>"
                + link + "</body></html>");
    }
}
