/*
 * Checks that FirebaseBridge, called as Lua would call it with an action name and a JSON parameter
 * string, maps each action to an analytics event name and parameter keys, and that empty or
 * unmapped actions send nothing. Each call is observed through the lines logged under the
 * FirebaseAnalytics tag, read back with Robolectric's ShadowLog.
 */
package com.talmeren.firebase;

import static org.junit.Assert.*;

import com.talmeren.lib.core.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseBridgeTest {
    @Before
    public void setUp() {
        TestSupport.launch();
    }

    private static List<String> logged() {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /**
     * Looks only at the newest log line, so each assert checks the call just before it; every part
     * has to appear in that line, in any order.
     */
    private static void assertLogged(String... parts) {
        String last = logged().get(logged().size() - 1);
        for (String part : parts) {
            assertTrue(last + " lacks " + part, last.contains(part));
        }
    }

    @Test
    public void luaCallsReachAnalyticsWithTheMappedNamesAndParameters() {
        FirebaseBridge.setUserId("u42");
        assertLogged("userProperty sys_u_id=u42");
        FirebaseBridge.setCurrentScreen("Shop");
        assertLogged("screen Shop Shop");
        FirebaseBridge.eventStandard("AppOpen", "");
        assertLogged("event app_open");
        FirebaseBridge.eventStandard("Purchase", "{\"value\":9.5,\"currency\":\"USD\"}");
        assertLogged("event ecommerce_purchase", "value=9.5", "currency=USD");
        FirebaseBridge.eventStandard("CheckoutStart", "{\"value\":2,\"currency\":\"IDR\"}");
        // Numbers come through as doubles: 2 in the JSON is logged as 2.0.
        assertLogged("event begin_checkout", "value=2.0", "currency=IDR");
        FirebaseBridge.eventStandard("LevelComplete", "{\"level\":7}");
        // Parameter keys are renamed per event: level stays level, method becomes sign_up_method,
        // and id, name and category become item_id, item_name and item_category.
        assertLogged("event level_up level=7");
        FirebaseBridge.eventStandard("RegistrationComplete", "{\"method\":\"google\"}");
        assertLogged("event sign_up sign_up_method=google");
        FirebaseBridge.eventStandard("View", "{\"id\":\"i1\",\"name\":\"Gem\",\"category\":\"shop\"}");
        assertLogged("event view_item", "item_id=i1", "item_name=Gem", "item_category=shop");
        FirebaseBridge.eventStandard("Login", "");
        assertLogged("event login");
        FirebaseBridge.eventStandard("TutorialBegin", "");
        assertLogged("event tutorial_begin");
        FirebaseBridge.eventStandard("TutorialComplete", "");
        assertLogged("event tutorial_complete");
    }

    @Test
    public void unknownOrEmptyActionsLogNothing() {
        // Compares counts before and after, so lines logged earlier do not matter; an empty action
        // and one with no mapping, such as Rating, add no line.
        int before = logged().size();
        FirebaseBridge.eventStandard("", "{}");
        FirebaseBridge.eventStandard("Rating", "{}");
        FirebaseBridge.eventStandard("NoSuchAction", "{}");
        assertEquals(before, logged().size());
    }
}
