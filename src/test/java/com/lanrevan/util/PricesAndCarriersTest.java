/*
 * Checks that UiUtils reads tariffs from the bundled price list by payment type and fills a shared
 * price map, and that the carrier and MSISDN helpers answer from prefixes and the country code set
 * during billing init. The price tests need no server. The carrier test starts a PaymentServer and
 * launches the app with the SDK, so the server's prefix lists and country code are in place before
 * any carrier call.
 */
package com.lanrevan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.pay.Client;
import com.talmeren.lib.core.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payserver.PaymentServer;

/** The price list in assets/LanreVan.ref and the carrier checks on the operator's prefixes. */
@RunWith(RobolectricTestRunner.class)
public class PricesAndCarriersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only the carrier test sets this; tearDown stops it when set, so the fixed port is free for
     * the next test.
     */
    private PaymentServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void smsPricesGiveTheTariffsAndFillThePriceMap() {
        assertArrayEquals(new String[] { "1", "2", "3" }, UiUtils.getPriceArray(context, "SMS"));
        assertEquals("1000", UiUtils.getPriceMap().get("1"));
        // value="TRF10000" goes through BaseOrder.getSafePrice
        assertEquals("10000", UiUtils.getPriceMap().get("3"));
        // resolvePrice returns the tariff's price, 5000 for "2", and falls back to its second
        // argument, 77, when the key is unknown.
        assertEquals(5000, BlueManager.resolvePrice("2", 1));
        assertEquals(77, BlueManager.resolvePrice("no-such-tariff", 77));
    }

    @Test
    public void atmAndOtcReadTheOfflinePrices() {
        // "atm" and "otc" both give the same keys, so the two types share one offline price list.
        assertArrayEquals(new String[] { "atm20", "atm50" }, UiUtils.getPriceArray(context, "atm"));
        assertArrayEquals(new String[] { "atm20", "atm50" }, UiUtils.getPriceArray(context, "otc"));
        assertEquals("50000", UiUtils.getPriceMap().get("atm50"));
    }

    @Test
    public void carrierChecksAnswerByThePrefixesAndCountryCodeFromInit() throws Exception {
        server = TestSupport.startServer(false, "");
        TestSupport.launchWithSdk();
        // The country code UiUtils works with comes from init, so it has to equal the one the
        // server sent.
        assertEquals(PaymentServer.COUNTRY_CODE, Client.CONTRY_CODE);
        // 0851 is only in the server's telkomsel list, 0831 only in the built-in xl list
        assertEquals("telkomsel", UiUtils.getCarrier("6285112345678"));
        // A number whose prefix is only in the built-in list gives an empty carrier, so after init
        // the server's lists take the place of the built-in ones.
        assertEquals("", UiUtils.getCarrier("083112345678"));
        assertEquals("indosat", UiUtils.getCarrier("081412345678"));
        // Too short a number gives an empty carrier even though its prefix matches.
        assertEquals("", UiUtils.getCarrier("0814123"));
        assertTrue(UiUtils.isMsisdnOfCarrier("087812345678", "xl"));
        assertFalse(UiUtils.isMsisdnOfCarrier("081212345678", "xl"));
        assertTrue(UiUtils.isTelkomselNumber("85112345678"));
        assertFalse(UiUtils.isTelkomselNumber("081412345678"));
        // A leading 0 becomes the country code: 081234567890 → 6281234567890; a 0 after the
        // country code is dropped: 62081234567890 → 6281234567890.
        assertEquals("6281234567890", UiUtils.normalizeMsisdn("081234567890"));
        assertEquals("6281234567890", UiUtils.normalizeMsisdn("62081234567890"));
        // Both the plus sign and the country code are removed.
        assertEquals("81234567890", UiUtils.stripCountryCode("+6281234567890"));
        assertEquals("en", UiUtils.getLanguageCode(context));
    }
}
