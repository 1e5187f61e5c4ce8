/*
 * Unchecked exception that StringUtil.delComma throws when the amount text still contains a
 * decimal point.
 */
package com.elmera.payment.jupack.common.util;

class DecimalPrecisionException extends RuntimeException {
    public DecimalPrecisionException(String detailMessage) {
        super(detailMessage);
    }
}
