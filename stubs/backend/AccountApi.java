/*
 * Part of the stand-in for the wallet's backend server (see BackendServer): account and security
 * paths — login, logout, token refresh, SMS codes, register, password and mobile changes, the
 * no-password limit, the head image, and the member's messages.
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi {
    static final long SMS_SECONDS_MAX = 600, PROCESS_SECONDS = 1800;

    static void register(final BackendServer s) {
        final Store st = s.store;

        s.route("/login.do", r -> {
            Member m = st.memberByMobile(r.need("mobile"));
            if (m == null) throw new ApiError("100001", "该手机号尚未注册");
            if (!Member.samePwd(m.loginPwd, r.need("pwd"))) throw new ApiError("100002", "登录密码错误");
            JsonObject token = st.openSession(m);
            JsonObject out = BackendServer.obj("personMember", m.personMember(s.baseUrl()),
                    "params", Store.params(), "token", token);
            m.lastLoginDate = Store.now();
            return out;
        });

        s.route("/logout.do", r -> {
            Member m = r.member();
            Store.Session ses = st.sessions.remove(r.field("token"));
            if (ses != null) st.refreshes.remove(ses.refreshToken);
            return BackendServer.obj("memberNo", m.memberNo);
        });

        s.route("/refreshToken.do", r -> {
            Store.Session old = st.refreshes.remove(r.need("refreshToken"));
            if (old == null || !st.members.containsKey(old.memberNo)) {
                throw new ApiError("100011", "登录超时，请重新登录");
            }
            // 旧的 accessToken 到期前仍可用，新的另发
            return st.openSession(st.members.get(old.memberNo));
        });

        s.route("/member/existMemberByMobile.do", r -> st.memberByMobile(r.need("mobile")) != null);

        s.route("/sms/codeSend.do", r -> {
            String mobile = r.need("mobile");
            if (!mobile.matches("1\\d{10}")) throw new ApiError("100003", "手机号码格式有误");
            long seconds = Math.min(Math.max(r.lng("expireSeconds", 90), 60), SMS_SECONDS_MAX);
            Store.Sms code = new Store.Sms();
            code.code = st.randomDigits(6);
            code.expiresAt = System.currentTimeMillis() + seconds * 1000;
            st.sms.put(mobile, code);
            // Unlike the wallet's backend, which delivers the code to the phone by SMS, this stub
            // sends nothing and only prints the code to standard output; tests read it back
            // through BackendServer.smsCode.
            System.out.println("[backend] SMS to " + mobile + ": 验证码 " + code.code + "，" + seconds + " 秒内有效");
            return null;
        });

        s.route("/sms/codeVerify.do", r -> {
            String mobile = r.need("mobile"), smsCode = r.need("smsCode");
            Store.Sms code = st.sms.get(mobile);
            if (code == null || code.used || code.expiresAt < System.currentTimeMillis()) {
                throw new ApiError("100004", "验证码已失效，请重新获取");
            }
            if (!code.code.equals(smsCode)) throw new ApiError("100005", "验证码错误");
            code.used = true;   // 一个验证码只换一个 processCode
            Store.Process p = new Store.Process();
            p.mobile = mobile;
            p.smsCode = smsCode;
            p.expiresAt = System.currentTimeMillis() + PROCESS_SECONDS * 1000;
            String processCode = st.randomHex(16);
            st.processes.put(processCode, p);
            return processCode;
        });

        s.route("/member/personRegister.do", r -> {
            String mobile = r.need("mobile");
            if (st.memberByMobile(mobile) != null) throw new ApiError("100006", "该手机已经注册过了");
            String pwd = r.need("pwd"), payPwd = r.need("payPwd");
            takeProcess(st, r, mobile);
            Member m = st.newMember(mobile);
            m.loginPwd = pwd;
            m.payPwd = payPwd;
            m.memberName = r.str("memberName", "").trim();
            m.certTypeCode = r.str("certTypeCode", "").trim();
            m.certNo = r.str("certNo", "").trim();
            m.nameAuth = !m.memberName.isEmpty() && !m.certNo.isEmpty();
            st.message(m, "欢迎注册，您的会员号为 " + m.memberNo + "。");
            return BackendServer.obj("memberNo", m.memberNo, "mobile", m.mobile);
        });

        s.route("/member/resetLoginPassword.do", r -> {
            Member m = st.memberByMobile(r.need("mobile"));
            if (m == null) throw new ApiError("100001", "该手机号尚未注册");
            String pwd = r.need("password");
            takeProcess(st, r, m.mobile);
            m.loginPwd = pwd;
            st.message(m, "您的登录密码已通过短信验证重置。");
            return null;
        });

        s.route("/member/resetPayPassword.do", r -> {
            Member m = st.memberByMobile(r.need("mobile"));
            if (m == null) throw new ApiError("100001", "该手机号尚未注册");
            String pwd = r.need("password");
            takeProcess(st, r, m.mobile);
            m.payPwd = pwd;
            st.message(m, "您的支付密码已通过短信验证重置。");
            return null;
        });

        s.route("/member/updateLoginPassword.do", r -> {
            Member m = r.member();
            if (!Member.samePwd(m.loginPwd, r.need("orgPwd"))) throw new ApiError("100002", "原登录密码错误");
            m.loginPwd = r.need("pwd");
            st.message(m, "您的登录密码已修改。");
            return null;
        });

        s.route("/member/updatePayPassword.do", r -> {
            Member m = r.member();
            if (!Member.samePwd(m.payPwd, r.need("orgPwd"))) throw new ApiError("200045", "原支付密码错误");
            m.payPwd = r.need("pwd");
            st.message(m, "您的支付密码已修改。");
            return null;
        });

        // 同号只验支付密码；新号则换绑，旧会话失效
        s.route("/member/updatePersonMobile.do", r -> {
            Member m = r.member();
            String mobile = r.need("mobile");
            if (!Member.samePwd(m.payPwd, r.need("payPsw"))) throw new ApiError("200045", "支付密码错误");
            if (mobile.equals(m.mobile)) return null;
            if (!mobile.matches("1\\d{10}")) throw new ApiError("100003", "手机号码格式有误");
            if (st.memberByMobile(mobile) != null) throw new ApiError("100006", "该手机号已被其他账户使用");
            String old = m.mobile;
            m.mobile = mobile;
            st.message(m, "您的绑定手机已由 " + old.substring(0, 3) + "****" + old.substring(7) + " 更换为 "
                    + mobile.substring(0, 3) + "****" + mobile.substring(7) + "。");
            st.closeSessions(m.memberNo);
            return null;
        });

        s.route("/member/updateNoPwdLimit.do", r -> {
            Member m = r.member();
            long limit = r.bool("isOpen") ? r.lng("noPwdLimit", 0) : 0;
            if (limit < 0 || limit > Store.NO_PWD_MAX) {
                throw new ApiError("100007", "免密限额须在 0 至 " + Store.yuan(Store.NO_PWD_MAX) + " 元之间");
            }
            m.noPwdLimit = limit;
            st.message(m, limit > 0 ? "小额免密支付已开启，限额 " + Store.yuan(limit) + " 元。" : "小额免密支付已关闭。");
            return BackendServer.obj("noPwdLimit", limit);
        });

        s.route("/member/uploadHeadImage.do", r -> {
            Member m = r.member();
            if (r.files.isEmpty() || r.files.get(0).data.length == 0) throw new ApiError("100008", "请选择要上传的头像");
            BackendServer.Part p = r.files.get(0);
            m.headImage = p.data;
            m.headType = imageType(p.data, p.type);
            return BackendServer.obj("headAddress", s.baseUrl() + "/member/headImage.do?memberNo=" + m.memberNo);
        });

        // 图片地址：?memberNo=... 或 MobileService.getContent 的 ?paramJson={"memberNo":...}&...
        s.route("/member/headImage.do", r -> {
            String no = r.field("memberNo");
            if (no == null) no = r.str("memberNo");
            Member m = no == null ? null : st.members.get(no);
            if (m == null || m.headImage == null) return new Raw(404, "text/plain", "no image".getBytes());
            return new Raw(200, m.headType, m.headImage);
        });

        s.route("/msg/newMessageCount.do", r -> {
            int n = 0;
            for (Member.Msg msg : r.member().messages) if (!msg.readed) n++;
            return n;
        });

        s.route("/msg/myMessageList.do", r -> {
            List<JsonElement> rows = new ArrayList<JsonElement>();
            for (Member.Msg msg : r.member().messages) rows.add(msg.json());
            return BackendServer.page(rows, r);
        });

        s.route("/msg/messageDetail.do", r -> {
            long id = r.lng("id");
            for (Member.Msg msg : r.member().messages) {
                if (msg.id == id) {
                    msg.readed = true;
                    return msg.json();
                }
            }
            throw new ApiError("100009", "消息不存在");
        });
    }

    /** 取出并作废短信验证后发的 processCode，须属于该手机号（smsCode 若有须一致）。 */
    static void takeProcess(Store st, Req r, String mobile) {
        String code = r.need("processCode");
        Store.Process p = st.processes.get(code);
        if (p == null || p.expiresAt < System.currentTimeMillis() || !p.mobile.equals(mobile)) {
            throw new ApiError("100010", "短信验证已失效，请重新验证手机");
        }
        String sms = r.str("smsCode");
        if (sms != null && !sms.isEmpty() && !sms.equals(p.smsCode)) throw new ApiError("100005", "验证码错误");
        st.processes.remove(code);
    }

    /** 由文件头判断图片类型。 */
    static String imageType(byte[] d, String declared) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 1 && d[0] == 'B' && d[1] == 'M') return "image/bmp";
        return declared != null && declared.startsWith("image/") ? declared : "application/octet-stream";
    }
}
