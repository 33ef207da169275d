/*
 * Checks the rules of the connection layer. Response decides success from the parsed returncode,
 * and Response.getListWithKey binds list elements to a given class. RequestData sets the signed
 * headers, HttpUtil turns a refused connection into a failed Response, and AsyncHttpRequest orders
 * its two callbacks. Most checks build Response objects from literal bodies with no network. The
 * last two tests use a closed port and a missing path on the local server.
 */
package com.drabetor.nimconn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.drabetor.DemoCache;
import com.drabetor.config.preference.Preferences;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.util.HttpUtil;
import com.drabetor.nimconn.conn.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnRulesTest {

    /**
     * Only the body is set, so each check covers how Response parses that text alone.
     */
    private static Response response(String body) {
        Response response = new Response();
        response.setEntity(body);
        return response;
    }

    @Test
    public void successIsReturncodeZeroOr200OrAbsent() {
        // A numeric 0, the string " 200 " with its spaces, and a body with no returncode all count
        // as success.
        assertTrue(response("{\"returncode\":0}").isSuccess());
        assertTrue(response("{\"returncode\":\" 200 \"}").isSuccess());
        assertTrue(response("{\"friendGroupList\":[]}").isSuccess());

        Response refused = response("{\"returncode\":401,\"returnmsg\":\"密码错误\"}");
        assertFalse(refused.isSuccess());
        assertEquals("密码错误", refused.getReturnmsg());
        // A boolean returncode is a failure.
        assertFalse(response("{\"returncode\":true}").isSuccess());
        // A body that is not JSON fails with the fixed format message instead of throwing.
        Response garbled = response("<html>502 Bad Gateway</html>");
        assertFalse(garbled.isSuccess());
        assertEquals("数据格式出现错误!", garbled.getReturnmsg());

        // An empty body fails. A message set afterwards is the one getReturnmsg returns.
        Response empty = response("");
        empty.setReturnmsg("服务器无返回数据!");
        assertFalse(empty.isSuccess());
        assertEquals("服务器无返回数据!", empty.getReturnmsg());
    }

    @Test
    public void listsBindToTheCallersElementType() {
        // The null element is dropped, leaving one group, and the nested friendList binds to its
        // own element type.
        List<com.drabetor.nimconn.bean.ContactGroup> groups = response(
                "{\"friendGroupList\":[{\"nfgid\":\"7\",\"group_name\":\"同事\",\"friendList\":[{\"faccid\":\"u2\"}]},null]}")
                .getListWithKey("friendGroupList", com.drabetor.nimconn.bean.ContactGroup.class);
        assertEquals(1, groups.size());
        assertEquals("同事", groups.get(0).getGroup_name());
        assertEquals("u2", groups.get(0).getFriendList().get(0).getFaccid());
    }

    @Test
    public void signedHeadersOnlyWithAccountAndToken() {
        DemoCache.setAccount("u1");
        Preferences.saveUserToken("tok");
        // With an account and a token stored, the group-list request carries command id 41, the
        // account, the terminal, the version and a sign.
        Map<String, String> headers = RequestData.getRequestByGroupList().getUrlHeaderMap();
        assertEquals("41", headers.get("commandid"));
        assertEquals("u1", headers.get("accid"));
        assertEquals("android", headers.get("terminal"));
        assertEquals("2.2.2", headers.get("version"));
        // The sign is the MD5 of nonce, timestamp, token and account joined in that order.
        assertEquals(MD5Util.getMD5String(headers.get("nonce") + headers.get("timestamp") + "tok" + "u1"),
                headers.get("sign"));

        // The login request, command 2, carries neither a sign nor an accid.
        Map<String, String> login = RequestData.getRequestByLogin("u1", "pw").getUrlHeaderMap();
        assertEquals("2", login.get("commandid"));
        assertNull(login.get("sign"));
        assertNull(login.get("accid"));
    }

    @Test
    public void aGetThatCannotConnectIsAFailureWithAMessage() {
        // Port 1 on loopback refuses the connection. HttpUtil returns a Response with returncode
        // -1 and a message starting with "请求数据出错!" instead of throwing.
        Response failed = HttpUtil.sendGet("http://127.0.0.1:1/nim/app/version", null, null);
        assertEquals(-1, failed.getReturncode());
        assertTrue(String.valueOf(failed.getReturnmsg()), String.valueOf(failed.getReturnmsg()).startsWith("请求数据出错!"));
    }

    @Test
    public void cacheTaskRunsBeforeObserverOnMainLooper() throws Exception {
        Request request = new Request();
        // An unknown path on the local server makes the request fail.
        request.setUrl(RequestData.Url_Head + "no/such/path");
        List<String> order = new ArrayList<>();
        AsyncHttpRequest.sendData(RuntimeEnvironment.getApplication(), request,
                r -> order.add("observer:" + (Looper.myLooper() == Looper.getMainLooper()) + ":" + r.isSuccess()),
                r -> order.add("cache:" + (Looper.myLooper() == Looper.getMainLooper())));
        // The loop polls for up to 200 rounds of 50 ms, about ten seconds. It pumps the main
        // looper each round and stops once both callbacks have run.
        for (int i = 0; i < 200 && order.size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The cache task runs before the observer, both run on the main looper, and the observer
        // sees the failure.
        assertEquals(List.of("cache:true", "observer:true:false"), order);
    }
}
