/*
 * Operator id constants; 21 marks the bank operator.
 */
package com.lanrevan.data;

public class OperatorIds {
    public static final int BANK = 21;
}
