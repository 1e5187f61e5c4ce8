/*
 * Lists block cipher modes of operation, including NONE for no mode.
 */
package com.elmera.payment.jupack.common.crypto;

public enum OperationMode {
    CBC, CCM, CFB, CTR, EAX, ECB, GCM, NONE, OCB, OFB, PCBC
}
