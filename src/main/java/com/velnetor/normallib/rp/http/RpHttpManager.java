package com.velnetor.normallib.rp.http;

import android.content.Context;

import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.velnetor.normallib.base.http.OkHttpModelCallBack;
import com.velnetor.normallib.rp.http.model.BaseModel;
import com.velnetor.normallib.rp.http.model.RedEnvelopeModel;

/**
 * The library's requests, posted with the app's HTTP client to its backend (RequestData.Url_Head)
 * as the user userid with the token thirdToken. A reply reaches onSuccess, with the server's
 * verdict in the model; no reply reaches onFail.
 */
public class RpHttpManager {

    /** The sender's limits (maxLimitMoney, maxCount). */
    public static void getSendEnvelopeInfo(Context context, String userid, String thirdToken, String username, String usericon,
                                           OkHttpModelCallBack<BaseModel> callBack) {
        // Sends only the user's id and token.
        send(context, request("rp/getSendEnvelopeInfo", userid, thirdToken), BaseModel.class, callBack);
    }

    /** A packet for the group targetId; envelopeType 1 (lucky) splits amount, 0 gives amount to each. */
    public static void sendGroupEnvelope(Context context, String userid, String thirdToken, String number, String amount,
                                         String message, int envelopeType, String targetName, String targetId,
                                         OkHttpModelCallBack<RedEnvelopeModel> callBack) {
        Request request = request("rp/sendGroupEnvelope", userid, thirdToken);
        request.put("number", number);
        request.put("amount", amount);
        request.put("message", message);
        // Sent as a number; the other fields go as strings.
        request.put("envelopeType", envelopeType);
        request.put("targetId", targetId);
        send(context, request, RedEnvelopeModel.class, callBack);
    }

    private static Request request(String path, String userid, String thirdToken) {
        Request request = new Request();
        // Every request carries the user's id and token as selfaccid and selfacctoken.
        request.setUrl(RequestData.Url_Head + path);
        request.put("selfaccid", userid);
        request.put("selfacctoken", thirdToken);
        return request;
    }

    /**
     * Generic, so each request parses into its own model class; the cast throws if the parsed
     * object is another type.
     */
    private static <T extends BaseModel> void send(Context context, Request request, Class<T> type, OkHttpModelCallBack<T> callBack) {
        AsyncHttpRequest.sendData(context, request, response -> {
            // A reply that parses to no model counts as no reply, and onFail gets its message.
            T model = type.cast(response.parseObjectByData(type));
            if (model == null) {
                callBack.onFail(response.getReturnmsg());
                return;
            }
            // success and respmsg come from the reply itself, so a refused request still reaches
            // onSuccess with success false.
            model.success = response.isSuccess();
            model.respmsg = response.getReturnmsg();
            callBack.onSuccess(model);
        }, null);
    }
}
