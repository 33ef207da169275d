/*
 * Declares the service returned by RtcEngine.getMessageService: subscribe, unsubscribe and publish
 * on topic paths, direct messages to a user id, broadcasts and property setting, with events
 * delivered to a registered Callback.
 */
package com.welvavia.rtc.api;

import com.welvavia.rtc.api.model.RtcPropertyAction;

public interface RtcMessageService {
    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface Callback {
        default void onServiceStateChanged(Constants.MessageServiceState serviceState, Constants.QResult result) {}

        default void onSubscribeResult(String topic, Constants.QResult result) {}

        default void onTopicMessage(String topic, long uid, byte[] payload) {}

        default void onPropertyChanged(RtcPropertyAction[] propertyActions) {}

        default void onUserMessage(long uid, byte[] payload) {}
    }


    Constants.QResult setCallback(Callback callback);

    Constants.QResult subscribe(String topicPath);

    Constants.QResult unsubscribe(String topicPath);

    Constants.QResult publish(String topicPath, byte[] content);

    Constants.QResult sendMessage(long uid, byte[] content);

    Constants.QResult broadcastMessage(byte[] content, boolean excludeSelf);

    Constants.QResult setProperty(String property, byte[] content);
}
