/*
 * Checks, as plain JUnit tests without Android, three small rules. EventFilter drops an event when
 * a newer one has the same type and publisher. MainTab maps reminder ids and tab indexes to tabs.
 * ReminderSettings caps the unread count that is shown.
 */
package com.drabetor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drabetor.event.EventFilter;
import com.drabetor.main.fragment.UseFragment;
import com.drabetor.main.model.MainTab;
import com.drabetor.main.reminder.ReminderId;
import com.drabetor.main.reminder.ReminderSettings;
import com.netease.nimlib.sdk.event.model.Event;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ModelRulesTest {

    @Test
    public void eventFilterDropsOnlyOlderEventsPerTypeAndPublisher() {
        EventFilter filter = EventFilter.getInstance();
        Event first = new Event(1, "filter-a", 100);
        Event older = new Event(1, "filter-a", 99);
        Event sameTime = new Event(1, "filter-a", 100);
        Event otherType = new Event(2, "filter-a", 50);
        Event otherPublisher = new Event(1, "filter-b", 10);
        assertEquals(Arrays.asList(first), filter.filterOlderEvent(Arrays.asList(first)));
        List<Event> kept = filter.filterOlderEvent(Arrays.asList(older, sameTime, otherType, otherPublisher));
        // The event at 99 is dropped. The one at 100, equal to the newest time for type 1 and
        // "filter-a", is kept. Events that differ in type or publisher are kept whatever their
        // time, and the input order is preserved.
        assertEquals(Arrays.asList(sameTime, otherType, otherPublisher), kept);
        // An empty list yields null, not an empty list.
        assertNull(filter.filterOlderEvent(Arrays.<Event>asList()));
    }

    @Test
    public void mainTabLookupsAndUnreadCap() {
        assertEquals(MainTab.USE, MainTab.fromReminderId(ReminderId.USE));
        // CONTACT has no tab, so the lookup returns null.
        assertNull(MainTab.fromReminderId(ReminderId.CONTACT));
        assertEquals(UseFragment.class, MainTab.fromTabIndex(1).clazz);
        assertNull(MainTab.fromTabIndex(3));
        // Counts above 99 show as 99, so 150 gives 99, while 5 stays 5.
        assertEquals(99, ReminderSettings.unreadMessageShowRule(150));
        assertEquals(5, ReminderSettings.unreadMessageShowRule(5));
    }
}
