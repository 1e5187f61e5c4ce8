/*
 * Part of the stand-in for the wallet's backend server (see BackendServer): the member's account —
 * balance, bank cards, recharge from a card (through the bank page in CashierApi), transfer orders,
 * withdrawal to a card, and the trade bill. Money is in cents.
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

class MoneyApi {

    static void register(final BackendServer s) {
        final Store st = s.store;

        s.route("/member/personAccount.do", r -> {
            Member m = r.member();
            return BackendServer.obj("memberNo", m.memberNo, "accountAmount", m.balance,
                    "bankCardCount", m.cards.size(), "fumi", m.fumi, "redPacketAmount", m.redBalance,
                    "noPwdLimit", m.noPwdLimit);
        });

        // 按手机号查会员，查无此人时 returnObject 为 null
        s.route("/member/personMemberInfo.do", r -> {
            r.member();
            Member o = st.memberByMobile(r.need("mobile"));
            if (o == null) return null;
            return BackendServer.obj("memberNo", o.memberNo, "memberName", o.displayName(), "mobile", o.mobile,
                    "nameAuthentication", o.nameAuth,
                    "headAddress", o.headImage == null ? "" : s.baseUrl() + "/member/headImage.do?memberNo=" + o.memberNo);
        });

        s.route("/member/supportBank.do", r -> BackendServer.json(Store.BANKS));

        // 可按 cardType（DEBIT / CREDIT）筛选
        s.route("/member/bankCardList.do", r -> {
            Member m = r.member();
            String type = r.str("cardType", "");
            JsonArray a = new JsonArray();
            for (Member.Card c : m.cards) {
                if (!type.isEmpty() && !type.equals(c.cardType)) continue;
                a.add(BackendServer.obj("id", String.valueOf(c.id), "bankcardNo", c.cardNo,
                        "bankcardNoLastFour", c.lastFour(), "cardType", c.cardType, "bankName", c.bankName,
                        "bankCode", c.bankCode, "memberName", m.memberName,
                        "bankcardDes", c.bankName + ("CREDIT".equals(c.cardType) ? "信用卡" : "储蓄卡") + " 尾号" + c.lastFour()));
            }
            return a;
        });

        s.route("/member/bindBankCard.do", r -> {
            Member m = r.member();
            String no = r.need("bankcardNo").replace(" ", "");
            String code = r.need("bankCode");
            if (!no.matches("\\d{12,19}")) throw new ApiError("200010", "银行卡号有误");
            if (!Store.BANKS.containsKey(code)) throw new ApiError("200011", "暂不支持该银行");
            for (Member.Card c : m.cards) if (c.cardNo.equals(no)) throw new ApiError("200012", "该银行卡已绑定");
            if (m.cards.size() >= Store.CARD_LIMIT) throw new ApiError("200013", "最多绑定 " + Store.CARD_LIMIT + " 张银行卡");
            Member.Card c = new Member.Card();
            c.id = st.next("card", 10001);
            c.cardNo = no;
            c.bankCode = code;
            c.bankName = Store.BANKS.get(code);
            c.cardType = no.length() == 16 ? "CREDIT" : "DEBIT";   // 16 位按信用卡，其余按储蓄卡
            m.cards.add(c);
            st.message(m, "您已绑定" + c.bankName + "尾号 " + c.lastFour() + " 的银行卡。");
            return BackendServer.obj("id", String.valueOf(c.id), "bankName", c.bankName, "cardType", c.cardType,
                    "bankcardNoLastFour", c.lastFour());
        });

        s.route("/member/deleteBankCard.do", r -> {
            Member m = r.member();
            if (!r.params.has("idAr") || !r.params.get("idAr").isJsonArray()) throw new ApiError("000001", "缺少参数：idAr");
            List<Member.Card> gone = new ArrayList<Member.Card>();
            for (JsonElement e : r.params.getAsJsonArray("idAr")) {
                Member.Card c = m.card(e.getAsLong());
                if (c == null) throw new ApiError("200014", "银行卡不存在");
                gone.add(c);
            }
            for (Member.Card c : gone) {
                m.cards.remove(c);
                st.message(m, "您已解绑" + c.bankName + "尾号 " + c.lastFour() + " 的银行卡。");
            }
            return BackendServer.obj("bankCardCount", m.cards.size());
        });

        // 生成银行页面的票据，页面提交后才入账
        s.route("/trade/recharge.do", r -> {
            Member m = r.member();
            long amount = r.lng("amount");
            Member.Card c = m.card(r.lng("bankCardId"));
            if (c == null) throw new ApiError("200014", "银行卡不存在");
            if (amount < Store.RECHARGE_MIN) throw new ApiError("200020", "充值金额不能小于 " + Store.yuan(Store.RECHARGE_MIN) + " 元");
            if (m.balance + amount > Store.ACCOUNT_MAX) throw new ApiError("200021", "充值后余额将超过上限");
            Store.Ticket t = CashierApi.ticket(st, "RECHARGE", m, amount, c.id, null);
            return CashierApi.bankForm(s, t, c);
        });

        s.route("/trade/transfer.do", r -> {
            Member m = r.member();
            long amount = r.lng("amount");
            Member payee = st.members.get(r.need("payeeMemberNo"));
            if (payee == null) throw new ApiError("200030", "不存在的账户");
            if (payee == m) throw new ApiError("200031", "不能给自己转账");
            checkAmount(st, m, amount);
            Store.Order o = new Store.Order();
            o.orderNo = st.orderNo();
            o.businessNo = st.businessNo();
            o.orderType = "TRANSFER";
            o.payerNo = m.memberNo;
            o.payeeNo = payee.memberNo;
            o.amount = amount;
            o.tradeInfo = r.str("tradeInfo", "").trim();
            o.createTime = Store.now();
            st.orders.put(o.orderNo, o);
            return BackendServer.obj("orderNo", o.orderNo, "businessNo", o.businessNo, "amount", amount);
        });

        // 手续费从提现金额里扣，到卡金额 = amount - fee
        s.route("/trade/withdraw.do", r -> {
            Member m = r.member();
            long amount = r.lng("amount");
            Member.Card c = m.card(r.lng("bankCardId"));
            if (c == null) throw new ApiError("200014", "银行卡不存在");
            if (amount < Store.WITHDRAW_MIN) throw new ApiError("200040", "提现金额不能小于 " + Store.yuan(Store.WITHDRAW_MIN) + " 元");
            if (amount <= Store.WITHDRAW_FEE) throw new ApiError("200040", "提现金额须大于手续费");
            checkPayPassword(m, r, amount);
            if (amount > m.balance) throw new ApiError("200046", "余额不足");
            m.balance -= amount;
            Member.Trade t = st.trade(m, "WITHDRAW", "提现", "提现到" + c.bankName + "尾号 " + c.lastFour(), false, amount,
                    st.orderNo(), st.businessNo());
            t.fee = Store.WITHDRAW_FEE;
            t.orgCode = c.bankCode;
            t.orderName = c.bankName;
            t.memberCardName = c.bankName + "尾号 " + c.lastFour();
            st.message(m, "您已提现 " + Store.yuan(amount) + " 元到" + c.bankName + "尾号 " + c.lastFour()
                    + "，手续费 " + Store.yuan(Store.WITHDRAW_FEE) + " 元。");
            return BackendServer.obj("orderNo", t.orderNo, "amount", amount, "fee", t.fee, "accountAmount", m.balance);
        });

        s.route("/trade/tradeBill.do", r -> {
            List<JsonElement> rows = new ArrayList<JsonElement>();
            for (Member.Trade t : r.member().trades) rows.add(t.json());
            return BackendServer.page(rows, r);
        });
    }

    /** 单笔上限与每日限额。 */
    static void checkAmount(Store st, Member m, long amount) {
        if (amount <= 0) throw new ApiError("200041", "金额须大于 0");
        if (amount > Store.PAY_MAX) throw new ApiError("200042", "超过单笔限额 " + Store.yuan(Store.PAY_MAX) + " 元");
        if (st.paidToday(m) + amount > Store.PAY_DAY_LIMIT) {
            throw new ApiError("200043", "超过每日限额 " + Store.yuan(Store.PAY_DAY_LIMIT) + " 元");
        }
    }

    /** 带了 password 就核对（MD5 串）；没带则须在免密限额之内。 */
    static void checkPayPassword(Member m, Req r, long amount) {
        String pwd = r.str("password");
        if (pwd != null && !pwd.isEmpty()) {
            if (!Member.samePwd(m.payPwd, pwd)) throw new ApiError("200045", "支付密码错误");
        } else if (m.noPwdLimit <= 0 || amount > m.noPwdLimit) {
            throw new ApiError("200045", "请输入支付密码");
        }
    }
}
