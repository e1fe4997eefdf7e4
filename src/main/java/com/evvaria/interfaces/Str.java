/*
 * Constant strings, each a camel-case spelling of its own field name.
 */
package com.evvaria.interfaces;

public interface Str {

    String CUST_SUPP = "CustSupp";
    String CUST_SUPP_TYPE = "CustSuppType";
    String QTY = "Qty";
    String ITEM = "Item";
    String LINE = "Line";
}
