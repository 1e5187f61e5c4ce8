package com.elmera.payment.jupack;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.common.net.MobileService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the job tests: the backend stand-in started in this JVM at the port url_debug names,
 * waiting for the replies that MutiTask brings back from its own thread, and members made through
 * the server's paths with the app's own request builders.
 */
public abstract class AppTest {
    protected static BackendServer server;
    private static int serial;
    private static final AtomicInteger requests = new AtomicInteger();
    private static final ExecutorService requestThread = Executors.newSingleThreadExecutor(run -> {
        Thread thread = new Thread(run, "requests");
        thread.setDaemon(true);
        return thread;
    });

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new BackendServer(18080);
            server.start();
        }
    }

    @Before
    public void loggedOut() {
        AppContext.accessToken = "";
        AppContext.refreshToke = "";
        AppContext.isGestureValidity = true;
        AppContext.lastDate = null;
        // The screens' AsyncTasks run one at a time, as AsyncTask.execute does, and are counted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests.incrementAndGet();
            requestThread.execute(() -> {
                try {
                    task.run();
                } finally {
                    requests.decrementAndGet();
                }
            });
        });
    }

    /** Replies still on their way are handled within the test that asked for them. */
    @After
    public void settleRequests() throws Exception {
        settle();
    }

    /** Waits until every request the screens sent has been answered and its reply handled. */
    protected static void settle() throws Exception {
        do {
            waitFor(() -> requests.get() == 0);
        } while (requests.get() != 0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A mobile number no other test has used. */
    protected static String newMobile() {
        return String.format("137%04d%04d", System.currentTimeMillis() % 10000, ++serial);
    }

    protected static MobileService service() {
        return MobileService.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Posts paramJson to a path as MutiTask does (form fields paramJson and token) and returns the reply. */
    protected static JSONObject post(String path, JSONObject paramJson) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        String body = "paramJson=" + URLEncoder.encode(paramJson.toString(), "UTF-8")
                + "&token=" + URLEncoder.encode(AppContext.accessToken, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** Registers a member (real-name given) through the SMS and register paths. */
    protected static void registerMember(String mobile, String name, String certNo, String loginPwd, String payPwd) throws Exception {
        post("/sms/codeSend.do", service().smsValidationCodeSender(mobile));
        JSONObject verify = post("/sms/codeVerify.do", service().smsValidationCodeVerify(false, mobile, server.smsCode(mobile)));
        JSONObject reply = post("/member/personRegister.do", service().personalRegister(mobile, server.smsCode(mobile),
                verify.getString("returnObject"), name, "ID_CARD", certNo, loginPwd, payPwd));
        if (!reply.getBoolean("result")) throw new AssertionError(reply.toString());
    }

    /** Logs in through the login screen, as a user does, and waits until the member is stored. */
    protected static AppContext login(String mobile, String pwd) throws Exception {
        LoginActivity_ screen = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) screen.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(pwd);
        screen.findViewById(R.id.btLogin).performClick();
        final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        waitFor(() -> app.getPersonMember() != null);
        app.getTokenInfo();
        return app;
    }
}
