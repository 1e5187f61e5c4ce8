/*
 * Part of the stand-in for the wallet's backend server (see BackendServer): one member and what
 * belongs to it, kept in memory. Money is in cents (fen).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Member {
    final String memberNo;
    String mobile;
    String loginPwd, payPwd;          // 客户端发来的 MD5 串，原样保存
    String memberName = "", certTypeCode = "", certNo = "";
    boolean nameAuth;
    String status = "NORMAL";
    String createDate, lastLoginDate = "";
    long balance;                     // 账户余额（分）
    long redBalance;                  // 红包余额（分），提现后转入账户余额
    long fumi;                        // 福米：余额支付每满 1 元得 1 个
    long noPwdLimit;                  // 免密支付限额（分），0 为关闭
    byte[] headImage;
    String headType;
    final List<Card> cards = new ArrayList<Card>();
    final List<Msg> messages = new ArrayList<Msg>();
    final List<Trade> trades = new ArrayList<Trade>();
    final List<Address> addresses = new ArrayList<Address>();
    final List<RedWithdraw> redWithdraws = new ArrayList<RedWithdraw>();
    final Map<String, String> push = new LinkedHashMap<String, String>();

    Member(String memberNo) {
        this.memberNo = memberNo;
    }

    static boolean samePwd(String stored, String sent) {
        return stored != null && sent != null && stored.equalsIgnoreCase(sent.trim());
    }

    /** 显示用的名字：未实名时用打码的手机号。 */
    String displayName() {
        if (!memberName.isEmpty()) return memberName;
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    Card card(long id) {
        for (Card c : cards) if (c.id == id) return c;
        return null;
    }

    /** entity.PersonMember 的字段。 */
    JsonObject personMember(String baseUrl) {
        return BackendServer.obj(
                "memberNo", memberNo, "mobile", mobile, "memberName", memberName,
                "certTypeCode", certTypeCode, "certNo", certNo,
                "nameAuthentication", nameAuth, "nameAuthFlag", nameAuth ? "1" : "0",
                "status", status, "lastLoginDate", lastLoginDate,
                "headAddress", headImage == null ? "" : baseUrl + "/member/headImage.do?memberNo=" + memberNo,
                "platformNo", Store.PLATFORM_NO, "platformName", Store.PLATFORM_NAME,
                "noteLimit", Store.PAY_MAX, "payLimit", Store.PAY_MAX, "noPswLimit", noPwdLimit);
    }

    /** 绑定的银行卡。 */
    static class Card {
        long id;
        String bankCode, bankName, cardNo, cardType;

        String lastFour() {
            return cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
        }
    }

    /** 一条交易记录（entity.TradeInfo）。 */
    static class Trade {
        String orderNo, businessNo, orderType, business, tradeInfo, orderName, memberCardName, orgCode;
        String status = "1", businessStatus = "成功", tradeTime;
        boolean inFlag;
        long amt, fee, otherMemberNo;

        JsonObject json() {
            return BackendServer.obj("orderNo", orderNo, "businessNo", businessNo, "orderType", orderType,
                    "business", business, "tradeInfo", tradeInfo, "orderName", orderName,
                    "memberCardName", memberCardName, "orgCode", orgCode, "status", status,
                    "businessStatus", businessStatus, "tradeTime", tradeTime, "beginTime", tradeTime,
                    "inFlag", inFlag, "amt", amt, "fee", fee, "memberNo", otherMemberNo);
        }
    }

    /** 一条站内消息（entity.MessageInfo）。 */
    static class Msg {
        int id;
        String content, createDate;
        boolean readed;

        JsonObject json() {
            return BackendServer.obj("id", id, "content", content, "createDate", createDate, "readed", readed);
        }
    }

    /** 收货地址（entity.AddressInfo.Rows）。 */
    static class Address {
        long id;
        String consignee, phoneNo, address, province = "", city = "", district = "";
        boolean dflt;

        JsonObject json() {
            return BackendServer.obj("id", id, "consignee", consignee, "phoneNo", phoneNo, "address", address,
                    "defaltAddress", dflt ? "Y" : "N", "province", province, "city", city, "district", district);
        }
    }

    /** 红包余额提现（entity.RedPacketWithdrawInfo）。 */
    static class RedWithdraw {
        String tradeNo, tradeStatus, beginTime, endTime;
        long amt;

        JsonObject json() {
            return BackendServer.obj("tradeNo", tradeNo, "tradeStatus", tradeStatus,
                    "beginTime", beginTime, "endTime", endTime, "amt", amt);
        }
    }
}
