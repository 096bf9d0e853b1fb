package com.lanrevan.pay;

import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.util.PayCrypto;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClientHelper {
    /**
     * The text of the SMS that lets the server learn this SIM's number: its IMSI and the product.
     */
    public static String getExploreContent() throws LanreVanException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("imsi", Client.m_iIMSI);
        params.put("productid", Client.getProductId());
        return PayCrypto.buildQueryString(params);
    }
}
