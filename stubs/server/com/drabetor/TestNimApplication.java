/*
 * Test wiring for the backend stand-in: Robolectric uses a "Test" + application class, when one
 * is on the class path, in place of the manifest's NimApplication. It starts NimServer before any
 * test code can load RequestData.
 */
package com.drabetor;

import com.drabetor.server.NimServer;

public class TestNimApplication extends NimApplication {
    static {
        NimServer.start();
    }
}
