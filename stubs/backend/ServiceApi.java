/*
 * Part of the stand-in for the wallet's backend server (see BackendServer): life services — the
 * member's delivery addresses, fault reports (repair) and goods release passes for the park's
 * companies, Futong cards, the push-service binding (/msg/addBoundInfo.do), and the plain web
 * pages the app shows in its web views (/page/..., the member's delivery orders).
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Part;
import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ServiceApi {
    static final int MAX_ADDRESSES = 20;

    static void register(final BackendServer s) {
        final Store st = s.store;
        String[] c = {"C001", "园区物业服务中心", "C002", "一号楼管理处", "C003", "二号楼管理处", "C004", "园区保安室"};
        for (int i = 0; i < c.length; i += 2) st.companies.put(c[i], c[i + 1]);

        s.route("/address/addressList.do", r -> {
            Member m = r.member();
            JsonArray rows = new JsonArray();
            for (Member.Address a : m.addresses) if (a.dflt) rows.add(a.json());
            for (Member.Address a : m.addresses) if (!a.dflt) rows.add(a.json());
            return BackendServer.obj("rows", rows, "total", rows.size());
        });

        s.route("/address/addAddress.do", r -> {
            Member m = r.member();
            if (m.addresses.size() >= MAX_ADDRESSES) throw new ApiError("300001", "最多保存 " + MAX_ADDRESSES + " 个地址");
            Member.Address a = new Member.Address();
            a.id = st.next("address", 1);
            fill(a, r);
            m.addresses.add(0, a);
            setDefault(m, a, m.addresses.size() == 1 || "Y".equals(r.str("defaltAddress")));
            return a.json();
        });

        s.route("/address/updateAddress.do", r -> {
            Member m = r.member();
            Member.Address a = address(m, r);
            fill(a, r);
            setDefault(m, a, "Y".equals(r.str("defaltAddress")));
            return a.json();
        });

        s.route("/address/setDefaultAddress.do", r -> {
            Member m = r.member();
            Member.Address a = address(m, r);
            setDefault(m, a, true);
            return a.json();
        });

        s.route("/address/deleteAddress.do", r -> {
            Member m = r.member();
            Member.Address a = address(m, r);
            m.addresses.remove(a);
            if (a.dflt && !m.addresses.isEmpty()) m.addresses.get(0).dflt = true;
            return BackendServer.obj("id", a.id);
        });

        s.route("/repair/companyList.do", r -> {
            r.member();
            JsonArray a = new JsonArray();
            for (String no : st.companies.keySet()) a.add(BackendServer.obj("companyNo", no, "companyName", st.companies.get(no)));
            return a;
        });

        s.route("/repair/repair.do", r -> {
            Member m = r.member();
            Store.Repair x = new Store.Repair();
            x.companyNo = company(st, r);
            x.mobile = r.need("mobile");
            x.content = BackendServer.decode(r.need("content"));
            x.id = String.valueOf(st.next("repair", 1));
            x.memberNo = m.memberNo;
            x.status = "已申报";
            x.createTime = Store.now();
            for (Part f : r.files) if (f.data.length > 0) x.images.add(f.data);
            st.repairs.add(0, x);
            st.message(m, "您向" + st.companies.get(x.companyNo) + "申报的故障（" + x.content + "）已受理。");
            return BackendServer.obj("id", x.id, "companyNo", x.companyNo, "companyName", st.companies.get(x.companyNo),
                    "status", x.status, "createTime", x.createTime, "imageCount", x.images.size());
        });

        // 可带 uploadFile 物品照片（multipart），也带上之前经 /repair/releasePassImage.do 传来的照片
        s.route("/releasepass/releasePass.do", r -> {
            Member m = r.member();
            Store.Pass p = new Store.Pass();
            p.companyNo = company(st, r);
            p.passTime = r.need("passTime");
            p.mobile = r.need("mobile");
            p.goods = BackendServer.decode(r.need("goods"));
            p.id = String.valueOf(st.next("pass", 1));
            p.memberNo = m.memberNo;
            p.status = "已申请";
            p.applyTime = Store.now();
            List<Part> files = new ArrayList<Part>(r.files);
            List<Part> sent = passImages(st).remove(m.memberNo);
            if (sent != null) files.addAll(0, sent);
            for (Part f : files) {
                if (f.data.length == 0) continue;
                p.images.add(f.data);
                p.types.add(AccountApi.imageType(f.data, f.type));
            }
            st.passes.add(0, p);
            st.message(m, "您的放行申请（" + p.goods + "）已提交，等待" + st.companies.get(p.companyNo) + "审核。");
            return BackendServer.obj("id", p.id, "status", p.status, "applyTime", p.applyTime);
        });

        s.route("/releasepass/releasePassApplyQuery.do", r -> {
            Store.Pass p = latestPass(st, r.member());
            if (p == null) return BackendServer.obj("applyBool", false, "detail", null);
            return BackendServer.obj("applyBool", true, "detail", BackendServer.obj("id", p.id,
                    "applyTime", p.applyTime, "passTime", p.passTime, "goods", p.goods, "mobile", p.mobile,
                    "companyNo", p.companyNo, "companyName", st.companies.get(p.companyNo), "status", p.status,
                    "addressList", imageUrls(s, p)));
        });

        // ?id=..&n=.. 取第 n 张照片；带 uploadFile 时收下照片，随本人下一次放行申请保存；
        // 否则回本人最近一次申请的照片地址
        s.route("/repair/releasePassImage.do", r -> {
            String id = r.field("id"), n = r.field("n");
            if (id != null && n != null) {
                for (Store.Pass p : st.passes) {
                    if (p.id.equals(id) && n.matches("\\d+") && Integer.parseInt(n) < p.images.size()) {
                        return new Raw(200, p.types.get(Integer.parseInt(n)), p.images.get(Integer.parseInt(n)));
                    }
                }
                return new Raw(404, "text/plain", "no image".getBytes());
            }
            if (!r.files.isEmpty()) {
                List<Part> kept = new ArrayList<Part>();
                for (Part f : r.files) if (f.data.length > 0) kept.add(f);
                passImages(st).put(r.member().memberNo, kept);
                return BackendServer.obj("count", kept.size());
            }
            Store.Pass p = latestPass(st, r.member());
            return BackendServer.obj("applyBool", p != null, "addressList", p == null ? new JsonArray() : imageUrls(s, p));
        });

        // AddFutongCardActivity 也走绑卡接口：bankCode 不是银行代码时，它是富通卡的注册码
        final BackendServer.Handler bindBankCard = s.handler("/member/bindBankCard.do");
        s.route("/member/bindBankCard.do", r -> {
            if (Store.BANKS.containsKey(r.str("bankCode", ""))) return bindBankCard.handle(r);
            Member m = r.member();
            FutongCard card = new FutongCard();
            card.cardNo = r.need("bankcardNo").replace(" ", "");
            card.signCode = r.need("bankCode");
            if (futongCards(st).containsKey(card.cardNo)) throw new ApiError("300012", "该富通卡已绑定");
            card.memberNo = m.memberNo;
            futongCards(st).put(card.cardNo, card);
            st.message(m, "您已关联富通卡 " + card.cardNo + "。");
            return card.json();
        });

        s.route("/member/futongCardList.do", r -> {
            Member m = r.member();
            JsonArray a = new JsonArray();
            for (FutongCard card : futongCards(st).values()) if (card.memberNo.equals(m.memberNo)) a.add(card.json());
            return a;
        });

        // cardStatus：DISABLE 冻结，ENABLE 解冻
        s.route("/member/futongCardStatus.do", r -> {
            Member m = r.member();
            FutongCard card = futongCards(st).get(r.need("cardNo"));
            if (card == null || !card.memberNo.equals(m.memberNo)) throw new ApiError("300013", "富通卡不存在");
            String to = r.need("cardStatus");
            if (!to.equals("DISABLE") && !to.equals("ENABLE")) throw new ApiError("000001", "参数格式错误：cardStatus");
            card.status = to.equals("DISABLE") ? "FREEZE" : "NORMAL";
            st.message(m, "您的富通卡 " + card.cardNo + (card.status.equals("FREEZE") ? " 已冻结。" : " 已解除冻结。"));
            return card.json();
        });

        // 网页：首页横幅、广告、“更多”、动态、下单页和配送订单，都是简单的页面
        final Map<String, String> pages = new LinkedHashMap<String, String>();
        pages.put("sun", "霸气：他们不是太阳的后裔，他们就是太阳");
        pages.put("run", "写给想要跑步的人");
        pages.put("movie", "2016上半年最值得看的电影清单！不看一定后悔！");
        pages.put("company", "云桥首页");
        pages.put("jiaofei", "话费充值");
        pages.put("more", "更多服务");
        for (final String k : pages.keySet()) {
            s.route("/page/" + k, r -> page(pages.get(k), ""));
        }

        // 动态：链到各篇文章
        s.route("/page/news", r -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (String k : new String[]{"sun", "run", "movie"}) {
                b.append("<li><a href=\"/page/").append(k).append("\">").append(BackendServer.esc(pages.get(k))).append("</a></li>");
            }
            return page("服务动态", b.append("</ul>").toString());
        });

        // TakeOutActivity：typeId 1 外卖，2 办公用品，3 水果、下午茶，4 园区代购
        s.route("/page/takeout", r -> {
            String[] types = {"外卖", "办公用品", "水果、下午茶", "园区代购"};
            String t = r.field("typeId");
            if (t == null || !t.matches("[1-4]")) return new Raw(404, "text/plain", "no page".getBytes());
            String title = types[Integer.parseInt(t) - 1];
            return page(title, "<p>" + BackendServer.esc(title) + "下单</p>");
        });

        // MyOrderWapActivity：会员的配送订单
        s.route("/sendfood/myTakeawayList.do", r -> {
            Member m = st.members.get(r.field("memberNo"));
            if (m == null) return new Raw(404, "text/plain", "no member".getBytes());
            return page("我的配送订单", "<p>" + BackendServer.esc(m.displayName()) + "：暂无配送订单</p>");
        });

        s.route("/msg/addBoundInfo.do", r -> {
            Member m = r.member();
            for (String k : new String[]{"appId", "sysType", "channelId", "userId"}) {
                if (r.has(k)) m.push.put(k, r.str(k));
            }
            return BackendServer.json(m.push);
        });
    }

    /** 会员关联的富通卡：NORMAL 可用，FREEZE 冻结。 */
    static class FutongCard {
        String cardNo, memberNo, signCode, status = "NORMAL";

        JsonObject json() {
            return BackendServer.obj("cardNo", cardNo, "cardStatus", status, "useDesc", "", "remark", "");
        }
    }

    /** 卡号 -> 富通卡 */
    @SuppressWarnings("unchecked")
    static Map<String, FutongCard> futongCards(Store st) {
        return (Map<String, FutongCard>) st.extra.computeIfAbsent("futongCards", k -> new LinkedHashMap<String, FutongCard>());
    }

    /** 会员号 -> 先传来、等放行申请带走的照片 */
    @SuppressWarnings("unchecked")
    static Map<String, List<Part>> passImages(Store st) {
        return (Map<String, List<Part>>) st.extra.computeIfAbsent("passImages", k -> new LinkedHashMap<String, List<Part>>());
    }

    static Raw page(String title, String body) {
        return Raw.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + BackendServer.esc(title)
                + "</title></head><body><h3>" + BackendServer.esc(title) + "</h3>" + body + "</body></html>");
    }

    static void fill(Member.Address a, Req r) {
        a.consignee = r.need("consignee");
        a.phoneNo = r.need("phoneNo");
        a.address = r.need("address");
        a.province = r.str("province", "");
        a.city = r.str("city", "");
        a.district = r.str("district", "");
    }

    static Member.Address address(Member m, Req r) {
        long id = r.lng("id");
        for (Member.Address a : m.addresses) if (a.id == id) return a;
        throw new ApiError("300002", "地址不存在");
    }

    /** 设为默认时其它地址取消默认；取消唯一的默认时让第一个别的地址做默认。 */
    static void setDefault(Member m, Member.Address a, boolean dflt) {
        if (dflt) {
            for (Member.Address x : m.addresses) x.dflt = x == a;
        } else if (a.dflt) {
            a.dflt = false;
            for (Member.Address x : m.addresses) {
                if (x != a) {
                    x.dflt = true;
                    return;
                }
            }
            a.dflt = true;
        }
    }

    static String company(Store st, Req r) {
        String no = BackendServer.decode(r.need("companyNo"));
        if (!st.companies.containsKey(no)) throw new ApiError("300003", "单位不存在");
        return no;
    }

    static Store.Pass latestPass(Store st, Member m) {
        for (Store.Pass p : st.passes) if (p.memberNo.equals(m.memberNo)) return p;
        return null;
    }

    static JsonArray imageUrls(BackendServer s, Store.Pass p) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < p.images.size(); i++) a.add(s.baseUrl() + "/repair/releasePassImage.do?id=" + p.id + "&n=" + i);
        return a;
    }
}
