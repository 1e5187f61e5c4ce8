/*
 * Holds app-wide constants in one place: request and result codes, list-loading flags, storage
 * names and paths, QR and red-packet prefixes, and keys. DEBUG is taken from BuildConfig.DEBUG so
 * that it follows the build flag. titleStatus and LOOPVIEWPAGERTIMER are not final, so any caller
 * can change them at run time.
 */
package com.elmera.payment.jupack;

/**
 * 应用程序配置信息
 */
public class AppConfig {

    /**
     * This is a compile-time constant copied from another constant, so classes that read it pick
     * up a changed build flag only after they are recompiled.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;   //调试模式
    public static final int REQUEST_CODE = 100;        // 请求码
    public static final int RESULT_CODE = 200;         // 结果确认吗
    public static final String TITLE = "首页";      //默认标题
    public static final int PULL_LOAD = 101;        // 下拉加载
    public static final int LOAD_MORE = 102;        // 加载更多
    public static final String DEVELOPER = "YOUR_DEVELOPER_ID";//开发者ID

    public static final String APP_KEY = "YOUR_APP_KEY"; //应用KEY
    public static final String APPSECRET = "YOUR_APP_SECRET";
    public static final String SIGNPARAM = "YOUR_SIGN_PARAM";
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

    public static final String PUSH_KEY = "YOUR_PUSH_KEY"; //推送KEY

    public static final String APP_ROOTPATH = "juPack";// SD卡中跟目录，即项目名
    public static final String APP_FILENAME = "juPack.apk";// 存在SD卡中 download，下载之后的软件名称
    public static final String DB_NAME = "db_fzf";
    public static final String LOG_TAG = "FullPay";

    public static final String FUZHIFU_DIR = "/sdcard/fuzhifu/"; //根目录
    /**
     * The full path is written out rather than built from FUZHIFU_DIR, so moving the root folder
     * means editing both fields.
     */
    public static final String IMG_DIR = "/sdcard/fuzhifu/images/";

    public static final String SIGNATURE = "YOUR_SIGNATURE"; //软件签名(登录密码用)

    public static final int SMS_CODE_TIMEOUT = 90;
    public static final String QR_PREX = "[fzf]";//二维码前缀
    public static final String QR_PREX_BUSINESS = "[business]";
    public static final String REDPACKET_PREX = "[redpacket]";


    /**
     * This is a mutable static flag shared by every reader. It starts false in each new process.
     */
    public static boolean titleStatus = false;
    //轮播间隔(毫秒)
    public static int LOOPVIEWPAGERTIMER = 5000;
    //分析统计
    public static final String ANALYTICS_KEY = "YOUR_ANALYTICS_KEY";

}
