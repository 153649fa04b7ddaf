/*
 * Plain holder filled field by field by Account.parseAccounts.
 */
package com.SelvoVo.account;

/**
 * One account of the signed-in user; Email stays null when the answer leaves it out.
 */
public class AccountInfo {
    public String Email;
}
