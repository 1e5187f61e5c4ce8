/*
 * Part of the stand-in for the wallet's backend server (see BackendServer): red packets. A batch's
 * money leaves the sender's balance when it is made; its packets are handed out one code at a time
 * (the app shows the current code as a QR); a received packet goes into the receiver's red-packet
 * balance; stopping a batch (or its expiry after 24 hours) returns what was not taken to the
 * sender's red-packet balance; withdraw moves the red-packet balance into the account balance.
 * Money is in cents.
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class RedPacketApi {
    static final int MAX_COUNT = 100, RECEIVE_PER_DAY = 20;
    static final long VALID_MILLIS = 24 * 3600 * 1000L;

    static void register(final BackendServer s) {
        final Store st = s.store;

        s.route("/redpackets/distribute.do", r -> {
            Member m = r.member();
            long count = r.lng("totalCount"), amt = r.lng("amt");
            if (count < 1 || count > MAX_COUNT) throw new ApiError("200700", "红包个数须在 1 至 " + MAX_COUNT + " 之间");
            if (amt <= 0) throw new ApiError("200041", "单个红包金额须大于 0");
            if (active(st, m) != null) throw new ApiError("200701", "您还有正在派发的红包，请先停止派发");
            long total = count * amt;
            MoneyApi.checkAmount(st, m, total);
            if (total > m.balance) throw new ApiError("200046", "余额不足");
            Store.Batch b = new Store.Batch();
            b.id = String.valueOf(st.next("batch", 5001));
            b.memberNo = m.memberNo;
            b.businessNo = st.businessNo();
            b.totalCount = (int) count;
            b.amt = amt;
            b.addRemark = r.str("addRemark", "").trim();
            b.remark = m.displayName() + " 的红包";
            b.createTime = b.updateTime = Store.now();
            b.createdAt = System.currentTimeMillis();
            newCode(st, b);
            st.batches.put(b.id, b);
            m.balance -= total;
            Member.Trade t = st.trade(m, "REDPACKET", "派发红包", count + " 个红包，每个 " + Store.yuan(amt) + " 元", false,
                    total, st.orderNo(), b.businessNo);
            t.orderName = "红包";
            return BackendServer.obj("distributeId", b.id, "totalAmt", total, "totalCount", count, "accountAmount", m.balance);
        });

        s.route("/redpackets/myRedPackets.do", r -> {
            Member m = r.member();
            Store.Batch b = active(st, m);
            return BackendServer.obj("accountBalance", m.redBalance, "distribute", b == null ? null : batchJson(st, b));
        });

        // 当前待领的红包码；领完或已停止则 200702
        s.route("/redpackets/getNewRedPacket.do", r -> {
            Store.Batch b = own(st, r);
            expire(st, b);
            if (!"2".equals(b.status) || b.code == null) throw new ApiError("200702", "红包已经派发完了");
            return BackendServer.obj("id", b.id, "receiveNo", b.code, "surplusCount", b.totalCount - b.distributedCount,
                    "amt", b.amt);
        });

        s.route("/redpackets/distributeShareUrl.do", r -> {
            Store.Batch b = own(st, r);
            return BackendServer.obj("action", s.baseUrl() + "/redpackets/share.do?id=" + b.id, "title", b.remark);
        });

        s.route("/redpackets/share.do", r -> {
            Store.Batch b = st.batches.get(r.field("id") == null ? "" : r.field("id"));
            if (b == null) return new Raw(404, "text/plain", "no such red packet".getBytes());
            expire(st, b);
            String state = "2".equals(b.status) ? "还剩 " + (b.totalCount - b.distributedCount) + " 个红包，打开钱包扫码领取。"
                    : "红包已派发结束。";
            return CashierApi.bankPage(b.remark, BackendServer.esc(b.addRemark) + "<br>" + state, null);
        });

        s.route("/redpackets/receive.do", r -> {
            Member m = r.member();
            if (!r.has("receiveNo") && r.has("id")) {   // 红包记录页拿这个地址来停止派发
                return stop(st, own(st, r));
            }
            Store.Batch b = st.packetCodes.get(r.need("receiveNo"));
            if (b == null) throw new ApiError("200704", "该红包已被领取或已失效，请扫描新的二维码");
            expire(st, b);
            if (!"2".equals(b.status)) throw new ApiError("mkt_rp_distribute_status_stop", "红包派发已停止");
            if (b.memberNo.equals(m.memberNo)) throw new ApiError("200704", "不能领取自己的红包");
            String today = Store.now().substring(0, 10);
            int todayCount = 0;
            for (Store.Receipt x : st.receipts) {
                if (!x.receiveNo.equals(m.memberNo)) continue;
                if (x.batchId.equals(b.id)) throw new ApiError("mkt_rp_red_packet_received", "您已经领过这个红包了");
                if (x.receiveTime.startsWith(today)) todayCount++;
            }
            if (todayCount >= RECEIVE_PER_DAY) throw new ApiError("mkt_rp_receive_more_than_limit", "今天领取的红包已达上限");
            Member sender = st.members.get(b.memberNo);
            Store.Receipt x = new Store.Receipt();
            x.id = String.valueOf(st.next("receipt", 9001));
            x.batchId = b.id;
            x.distributeNo = b.memberNo;
            x.receiveNo = m.memberNo;
            x.amt = b.amt;
            x.createTime = b.createTime;
            x.receiveTime = Store.now();
            st.receipts.add(0, x);
            m.redBalance += b.amt;
            b.distributedCount++;
            b.updateTime = x.receiveTime;
            st.packetCodes.remove(b.code);
            if (b.distributedCount < b.totalCount) {
                newCode(st, b);
            } else {
                b.code = null;
                b.status = "3";
                b.stopTime = x.receiveTime;
            }
            st.message(m, "您领取了 " + sender.displayName() + " 的红包 " + Store.yuan(b.amt) + " 元，已存入红包余额。");
            st.message(sender, m.displayName() + " 领取了您的红包 " + Store.yuan(b.amt) + " 元。");
            return BackendServer.obj("id", x.id, "amt", String.valueOf(x.amt), "distributeNo", sender.memberNo,
                    "distributeName", sender.displayName(), "distributeRemark", b.addRemark, "redBalance", m.redBalance);
        });

        s.route("/redpackets/receiveRemark.do", r -> {
            Member m = r.member();
            String id = r.need("id"), remark = r.need("remark");
            for (Store.Receipt x : st.receipts) {
                if (x.id.equals(id) && x.receiveNo.equals(m.memberNo)) {
                    x.receiveRemark = remark;
                    st.message(st.members.get(x.distributeNo), m.displayName() + " 答谢您的红包：" + remark);
                    return BackendServer.obj("id", x.id, "receiveRemark", remark);
                }
            }
            throw new ApiError("200706", "红包记录不存在");
        });

        s.route("/redpackets/stopDistribute.do", r -> stop(st, own(st, r)));

        s.route("/redpackets/distributedList.do", r -> receipts(st, r, true));

        s.route("/redpackets/receivedList.do", r -> receipts(st, r, false));

        s.route("/redpackets/withdraw.do", r -> {
            Member m = r.member();
            if (m.redBalance <= 0) throw new ApiError("200705", "没有可提现的红包");
            long amt = m.redBalance;
            m.redBalance = 0;
            m.balance += amt;
            Member.RedWithdraw w = new Member.RedWithdraw();
            w.tradeNo = st.orderNo();
            w.tradeStatus = "提现成功";
            w.beginTime = w.endTime = Store.now();
            w.amt = amt;
            m.redWithdraws.add(0, w);
            Member.Trade t = st.trade(m, "REDPACKET", "红包提现", "红包余额转入账户", true, amt, w.tradeNo, st.businessNo());
            t.orderName = "红包";
            st.message(m, "红包余额 " + Store.yuan(amt) + " 元已转入账户余额。");
            return BackendServer.obj("tradeNo", w.tradeNo, "amt", amt, "accountAmount", m.balance);
        });

        s.route("/redpackets/withdrawList.do", r -> {
            List<JsonElement> rows = new ArrayList<JsonElement>();
            for (Member.RedWithdraw w : r.member().redWithdraws) rows.add(w.json());
            return BackendServer.page(rows, r);
        });
    }

    /** 会员正在派发的批次。 */
    static Store.Batch active(Store st, Member m) {
        for (Store.Batch b : st.batches.values()) {
            if (b.memberNo.equals(m.memberNo)) {
                expire(st, b);
                if ("2".equals(b.status)) return b;
            }
        }
        return null;
    }

    /** 参数 id 指向的、本人发的批次。 */
    static Store.Batch own(Store st, Req r) {
        Member m = r.member();
        Store.Batch b = st.batches.get(r.need("id"));
        if (b == null || !b.memberNo.equals(m.memberNo)) throw new ApiError("200706", "红包不存在");
        return b;
    }

    static void newCode(Store st, Store.Batch b) {
        b.code = st.randomHex(10);
        st.packetCodes.put(b.code, b);
    }

    static void expire(Store st, Store.Batch b) {
        if ("2".equals(b.status) && System.currentTimeMillis() - b.createdAt > VALID_MILLIS) stop(st, b);
    }

    /** 停止派发，未领的钱退回发红包人的红包余额；最后一个码仍指向本批次，扫到时答“已停止”。 */
    static JsonObject stop(Store st, Store.Batch b) {
        if (!"2".equals(b.status)) throw new ApiError("200703", "红包派发已结束");
        Member m = st.members.get(b.memberNo);
        long back = (b.totalCount - b.distributedCount) * b.amt;
        b.status = "3";
        b.stopTime = b.updateTime = Store.now();
        b.stopBusinessNo = st.businessNo();
        b.code = null;
        m.redBalance += back;
        st.message(m, "您的红包已停止派发，未领取的 " + Store.yuan(back) + " 元已退回红包余额。");
        return BackendServer.obj("id", b.id, "surplusAmt", back, "redBalance", m.redBalance);
    }

    static JsonObject batchJson(Store st, Store.Batch b) {
        Member m = st.members.get(b.memberNo);
        int left = b.totalCount - b.distributedCount;
        return BackendServer.obj("id", b.id, "memberNo", b.memberNo, "memberName", m.displayName(),
                "memberMobile", m.mobile, "businessNo", b.businessNo, "remark", b.remark, "addRemark", b.addRemark,
                "amt", b.amt, "totalAmt", b.amt * b.totalCount, "totalCount", b.totalCount, "validTime", "1",
                "createTime", b.createTime, "distributeStatus", b.status, "stopBusinessNo", b.stopBusinessNo,
                "stopTime", b.stopTime, "distributedAmt", b.amt * b.distributedCount,
                "distributedCount", b.distributedCount, "surplusAmt", b.amt * left, "surplusCount", left,
                "updateTime", b.updateTime);
    }

    /** 发出的（sent）或收到的红包记录，分页，otherData 为合计。 */
    static JsonObject receipts(Store st, Req r, boolean sent) {
        Member m = r.member();
        List<JsonElement> rows = new ArrayList<JsonElement>();
        long sum = 0;
        for (Store.Receipt x : st.receipts) {
            if (!(sent ? x.distributeNo : x.receiveNo).equals(m.memberNo)) continue;
            Member d = st.members.get(x.distributeNo), v = st.members.get(x.receiveNo);
            Store.Batch b = st.batches.get(x.batchId);
            rows.add(BackendServer.obj("id", x.id, "distributeNo", d.memberNo, "distributeName", d.displayName(),
                    "distributeMobile", d.mobile, "distributeRemark", b.addRemark, "receiveNo", v.memberNo,
                    "receiveName", v.displayName(), "receiveMobile", v.mobile, "receiveRemark", x.receiveRemark,
                    "createTime", x.createTime, "receiveTime", x.receiveTime, "amt", x.amt));
            sum += x.amt;
        }
        JsonObject page = BackendServer.page(rows, r);
        page.add("otherData", BackendServer.obj("totalCount", rows.size(), "totalAmt", sum));
        return page;
    }
}
