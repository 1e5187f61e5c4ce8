/*
 * Part of the stand-in for the wallet's backend server (see BackendServer): the phone token, the
 * real-name check, the version check with its update file, and the help page.
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Raw;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class ProfileApi {
    static final int TOKEN_SECONDS = 60;                  // 手机宝令每 60 秒换一个
    static final String VERSION = "1.1", MIN_VERSION = "1.0";  // 当前版本；低于最低版本须强制更新

    static void register(final BackendServer s) {
        final Store st = s.store;

        // 宝令按会员自己的密钥和时间段算出，second 为当前宝令还能用的秒数
        s.route("/member/findSecret.do", r -> {
            Member m = r.member();
            String key = (String) st.extra.computeIfAbsent("tokenKey:" + m.memberNo, k -> st.randomHex(16));
            long now = s.clock.millis() / 1000;
            return BackendServer.obj("second", TOKEN_SECONDS - now % TOKEN_SECONDS,
                    "secretValue", code(key, now / TOKEN_SECONDS));
        });

        s.route("/member/authenticationJobNum.do", r -> {
            checkName(r.member(), r.need("memberName"));
            r.need("jobNum");
            return null;
        });

        s.route("/member/authenticationCert.do", r -> {
            Member m = r.member();
            checkName(m, r.need("memberName"));
            checkCert(m, r.need("certNo"));
            return null;
        });

        s.route("/member/authentication.do", r -> {
            Member m = r.member();
            String name = r.need("memberName"), certNo = r.need("certNo").toUpperCase();
            checkName(m, name);
            checkCert(m, certNo);
            if (!Member.samePwd(m.payPwd, r.need("payPwd"))) throw new ApiError("200045", "支付密码错误");
            m.memberName = name;
            m.certTypeCode = "I_CARD";
            m.certNo = certNo;
            m.nameAuth = true;
            st.message(m, "您已通过实名认证，姓名 " + name + "。");
            return null;
        });

        s.route("/mobileVersion.do", r -> {
            String client = r.need("mobileVersion");
            return BackendServer.obj("serverVersion", VERSION, "clientVersion", client,
                    "needUpdate", compare(client, VERSION) < 0, "forceUpdate", compare(client, MIN_VERSION) < 0,
                    "updateUrl", s.baseUrl() + "/download/jupack-" + VERSION + ".apk");
        });

        s.route("/download/jupack-" + VERSION + ".apk", r -> new Raw(200, "application/vnd.android.package-archive",
                ("Jupack " + VERSION + " (stand-in package)\n").getBytes(StandardCharsets.UTF_8)));

        s.route("/page/faq", r -> Raw.html("<html><head><meta charset=\"UTF-8\"><title>帮助</title></head><body>"
                + "<h3>常见问题</h3><p>忘记登录密码：在登录页点“忘记密码”，验证手机后重设。</p>"
                + "<p>实名认证：在“我的”页按提示填写姓名、工号和身份证号。</p>"
                + "<p>其它问题请致电客服 " + Store.SERVICE_TEL + "。</p></body></html>"));
    }

    /** 姓名须与会员已有的姓名一致（会员还没有姓名时不比）。 */
    static void checkName(Member m, String name) {
        if (!m.memberName.isEmpty() && !m.memberName.equals(name)) {
            throw new ApiError("100012", "姓名与账户信息不符");
        }
    }

    /** 18 位身份证号，校验位须对；会员已有证件号时须一致。 */
    static void checkCert(Member m, String certNo) {
        if (!certNo.matches("\\d{17}[\\dXx]")) throw new ApiError("100013", "身份证号码有误");
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (certNo.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(certNo.charAt(17))) {
            throw new ApiError("100013", "身份证号码有误");
        }
        if (!m.certNo.isEmpty() && !m.certNo.equalsIgnoreCase(certNo)) {
            throw new ApiError("100014", "身份证号与账户信息不符");
        }
    }

    /** 六位数字：密钥对时间段编号的 HMAC-SHA1，按 RFC 4226 截取。 */
    static String code(String key, long period) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(period).array());
        int o = h[h.length - 1] & 0xf;
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format("%06d", bin % 1000000);
    }

    /** 按点分的数字比较版本号。 */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
