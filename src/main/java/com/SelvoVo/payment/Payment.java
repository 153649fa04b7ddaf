/*
 * Declares only the empty PaymentInfo type, which has no fields to fill.
 */
package com.SelvoVo.payment;

/**
 * Payment records; PaymentType's listeners name PaymentInfo, and nothing reads its contents.
 */
public class Payment {

    public static class PaymentInfo {
    }
}
