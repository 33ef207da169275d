package com.drabetor.nimconn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabetor.DemoCache;
import com.drabetor.config.preference.Preferences;
import com.drabetor.nimconn.bean.ContactGroup;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.util.Base64Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private static Response send(Request request) throws InterruptedException {
        Response[] reply = new Response[1];
        AsyncHttpRequest.sendData(RuntimeEnvironment.getApplication(), request, r -> reply[0] = r, null);
        for (int i = 0; i < 400 && reply[0] == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return reply[0];
    }

    private static String base64(String text) {
        return Base64Utils.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loginIssuesATokenThatSignsLaterRequests() throws Exception {
        assertTrue(RequestData.Url_Head.startsWith("http://127.0.0.1:"));

        Response refused = send(RequestData.getRequestByLogin("zhangsan", base64("wrong1")));
        assertFalse(refused.isSuccess());
        assertEquals("账号或密码错误", refused.getReturnmsg());

        Response login = send(RequestData.getRequestByLogin("zhangsan", base64("abc123")));
        assertTrue(login.isSuccess());
        DemoCache.setAccount("zhangsan");
        Preferences.saveUserToken((String) login.get("token"));
        Response groups = send(RequestData.getRequestByGroupList());
        assertTrue(groups.getReturnmsg(), groups.isSuccess());
        assertEquals("同事", groups.getListWithKey("friendGroupList", ContactGroup.class).get(0).getGroup_name());

        Preferences.saveUserToken("stale");
        assertEquals("登录已失效，请重新登录", send(RequestData.getRequestByGroupList()).getReturnmsg());
    }
}
