package com.elmera.payment.jupack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void logsInThroughTheLoginScreen() throws Exception {
        String mobile = newMobile();
        registerMember(mobile, "张三", "110101199001011234", "abc12345", "135790");
        AppContext app = login(mobile, "abc12345");
        assertEquals(mobile, app.getPersonMember().mobile);
    }
}
