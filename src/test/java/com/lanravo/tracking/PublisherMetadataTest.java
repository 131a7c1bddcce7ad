/*
 * Checks that publisher match metadata handed to Lanravo arrives as events in the stubbed
 * AnalyticsBackend, read back through events(). Before each test, setUp resets the shared test
 * state and clicks the example game's play button, so every metadata call runs after that click.
 */
package com.lanravo.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanravo.Lanravo;
import com.lanravo.TestSupport;
import com.lanravo.example.ExampleGameActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PublisherMetadataTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Robolectric.buildActivity(ExampleGameActivity.class).setup().get()
                .findViewById(ExampleGameActivity.PLAY_BUTTON_ID).performClick();
    }

    /**
     * The stub's getInstance ignores its context, so null is enough here. getEvents returns a
     * snapshot copy, so call this again after each new event.
     */
    private static List<AnalyticsBackend.Event> events() {
        return AnalyticsBackend.getInstance(null).getEvents();
    }

    @Test
    public void matchMetadataReachesAnalytics() throws Exception {
        HashMap<String, String> meta = new HashMap<>();
        meta.put("level", "3");
        Lanravo.addMetadataForMatchInProgress(meta, false);
        // The map call and the JSON-string call each add one event. The JSON number 5 and the
        // string hard both arrive as string attributes, and the TreeMap below sorts the keys so
        // the toString is stable.
        Lanravo.addMetadataForUnityMatchInProgress("{\"lives\":5,\"mode\":\"hard\"}", true);

        assertEquals(2, events().size());
        assertEquals(Lanravo.SKZ_PUBLISHER_ANALYTICS_EVENT, events().get(0).name);
        assertEquals(meta, events().get(0).attributes);
        assertEquals("{lives=5, mode=hard}", new TreeMap<>(events().get(1).attributes).toString());
        // Malformed JSON must throw JSONException out to the caller rather than being dropped.
        try {
            Lanravo.addMetadataForUnityMatchInProgress("{lives", false);
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void onlyTenStringPairsOfAHashMapAreSent() {
        // The keys and values are typed Object so that a non-string value and a non-string key can
        // be mixed in.
        HashMap<Object, Object> meta = new HashMap<>();
        for (int i = 0; i < 12; i++) {
            meta.put("k" + i, "v" + i);
        }
        meta.put("n", 1);
        meta.put(2, "two");
        // This call gets 12 string pairs plus the two mixed entries, and the test expects exactly
        // 10 pairs sent, all taken from meta.
        Lanravo.addMetadataForMatchInProgress(meta, false);
        // The event count stays 1, so a TreeMap (not a HashMap) and null each add nothing.
        Lanravo.addMetadataForMatchInProgress(new TreeMap<>(Map.of("a", "b")), false);
        Lanravo.addMetadataForMatchInProgress(null, false);

        assertEquals(1, events().size());
        Map<String, String> sent = events().get(0).attributes;
        assertEquals(10, sent.size());
        assertTrue(meta.entrySet().containsAll(sent.entrySet()));
    }
}
