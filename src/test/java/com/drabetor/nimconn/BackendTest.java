/*
 * Sends real HTTP requests from the app's connection layer to the local test server. One test
 * sends a signed group-list request through AsyncHttpRequest and checks the parsed reply. The
 * other uploads a file through HttpUtil.sendFileDFS and checks that the reply lists the stored
 * name and that the server holds the exact bytes.
 */
package com.drabetor.nimconn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabetor.AppDriver;
import com.drabetor.nimconn.bean.ContactGroup;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.util.HttpUtil;
import com.drabetor.server.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Test
    public void aSignedRequestReachesTheServerAndComesBackParsed() {
        // The base URL must point at the loopback address, so every request goes to the in-process
        // server.
        assertTrue(RequestData.Url_Head.startsWith("http://127.0.0.1:"));
        AppDriver.signIn("zhangsan");
        // The one-slot array lets the lambda store the reply, which a plain local variable could
        // not. The cache task is null.
        Response[] reply = new Response[1];
        AsyncHttpRequest.sendData(RuntimeEnvironment.getApplication(), RequestData.getRequestByGroupList(), r -> reply[0] = r, null);
        AppDriver.await(() -> reply[0] != null);
        assertTrue(reply[0].getReturnmsg(), reply[0].isSuccess());
        // zhangsan's first friend group is expected to be named 同事.
        assertEquals("同事", reply[0].getListWithKey("friendGroupList", ContactGroup.class).get(0).getGroup_name());
    }

    @Test
    public void aDfsUploadAnswersTheFileNamesAsAList() throws Exception {
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The reply's "data" must be a list with one stored name. The part after the last '/' keys
        // the three bytes in the server's "files" map.
        Response reply = HttpUtil.sendFileDFS(RequestData.Url_Head + "appfile/uploadImage", List.of(file.getPath()));
        assertTrue(reply.getReturnmsg(), reply.isSuccess());
        assertTrue("data is a list: " + reply.get("data"), reply.get("data") instanceof List);
        List<?> names = (List<?>) reply.get("data");
        assertEquals(1, names.size());
        String name = names.get(0).toString();
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) NimServer.data().getJSONObject("files").get(name.substring(name.lastIndexOf('/') + 1)));
    }
}
