package com.drabetor.nimconn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabetor.AppDriver;
import com.drabetor.nimconn.bean.ContactGroup;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Test
    public void aSignedRequestReachesTheServerAndComesBackParsed() {
        assertTrue(RequestData.Url_Head.startsWith("http://127.0.0.1:"));
        AppDriver.signIn("zhangsan");
        Response[] reply = new Response[1];
        AsyncHttpRequest.sendData(RuntimeEnvironment.getApplication(), RequestData.getRequestByGroupList(), r -> reply[0] = r, null);
        AppDriver.await(() -> reply[0] != null);
        assertTrue(reply[0].getReturnmsg(), reply[0].isSuccess());
        assertEquals("同事", reply[0].getListWithKey("friendGroupList", ContactGroup.class).get(0).getGroup_name());
    }
}
