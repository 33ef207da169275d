/*
 * Drops events that are older than the latest one already seen for the same event type and
 * publisher account, using one process-wide instance. The newest publish time for each key stays
 * in a map across calls, so each result depends on all earlier calls.
 */
package com.drabetor.event;

import com.netease.nimlib.sdk.event.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventFilter {
    private static class Instance {
        private static EventFilter instance = new EventFilter();
    }

    public static EventFilter getInstance() {
        return Instance.instance;
    }

    private EventFilter() {
    }

    private static class KeyModel {
        private int eventType;
        private String id = "";

        public KeyModel(int type, String id) {
            this.eventType = type;
            this.id = id;
        }

        @Override
        public int hashCode() {
            // Equal keys give equal hashes, because the hash uses the same type and id that equals
            // compares; a null id hashes to the type alone.
            if (id == null) {
                return eventType;
            } else {
                return eventType + 32 * id.hashCode();
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof KeyModel)) {
                return false;
            }

            KeyModel that = (KeyModel) obj;
            if (this.eventType != that.eventType) {
                return false;
            }

            if (this.id == null) {
                return that.id == null;
            } else {
                return this.id.equals(that.id);
            }
        }
    }

    private Map<KeyModel, Long> timeFilter = new HashMap<>();

    /**
     * 过滤较旧的event
     */
    public List<Event> filterOlderEvent(List<Event> eventList) {
        // Null or empty input returns null, not an empty list.
        if (eventList == null || eventList.isEmpty()) {
            return null;
        }

        List<Event> eventNewerList = new ArrayList<>();
        for (Event eventItem : eventList
                ) {
            KeyModel key = new KeyModel(eventItem.getEventType(), eventItem.getPublisherAccount());
            long publishTime = eventItem.getPublishTime();
            // Only strictly older events are dropped, and an equal time passes. For example, with
            // 100 stored, an incoming 90 is skipped, while 100 or 120 is kept and stored.
            if (timeFilter.containsKey(key) && publishTime < timeFilter.get(key)) { // 过滤旧的
                continue;
            }
            timeFilter.put(key, publishTime);
            eventNewerList.add(eventItem);
        }
        return eventNewerList;
    }
}
