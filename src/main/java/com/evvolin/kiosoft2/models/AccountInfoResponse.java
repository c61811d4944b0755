/*
 * Holds one account-info reply as a mutable bean: an int status plus eleven String fields for
 * balances, card data and account flags, each with a plain getter and setter. Nothing here parses
 * or validates values, so balances stay as text and callers must convert them before doing
 * arithmetic.
 */
package com.evvolin.kiosoft2.models;

public class AccountInfoResponse {
    /**
     * Defaults to 0 until set, and the class gives no meaning to any particular status value.
     */
    private int status;
    /**
     * All of these stay null until set. The snake_case names are what a field-name-based mapper
     * such as Gson matches without annotations, so renaming one can leave it null after parsing
     * with no error.
     */
    private String account_number, account_balance, credit_balance, bonus_balance, card_number, card_balance,
            auto_refill, hide_refund, referring, referral_ability, subaccount;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public String getAccount_balance() {
        return account_balance;
    }

    public void setAccount_balance(String account_balance) {
        this.account_balance = account_balance;
    }

    public String getCredit_balance() {
        return credit_balance;
    }

    public void setCredit_balance(String credit_balance) {
        this.credit_balance = credit_balance;
    }

    public String getBonus_balance() {
        return bonus_balance;
    }

    public void setBonus_balance(String bonus_balance) {
        this.bonus_balance = bonus_balance;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getCard_balance() {
        return card_balance;
    }

    public void setCard_balance(String card_balance) {
        this.card_balance = card_balance;
    }

    /**
     * Flags such as auto_refill, hide_refund and referral_ability are kept as Strings rather than
     * booleans, so callers compare text.
     */
    public String getAuto_refill() {
        return auto_refill;
    }

    public void setAuto_refill(String auto_refill) {
        this.auto_refill = auto_refill;
    }

    public String getHide_refund() {
        return hide_refund;
    }

    public void setHide_refund(String hide_refund) {
        this.hide_refund = hide_refund;
    }

    public String getReferring() {
        return referring;
    }

    public void setReferring(String referring) {
        this.referring = referring;
    }

    public String getReferral_ability() {
        return referral_ability;
    }

    public void setReferral_ability(String referral_ability) {
        this.referral_ability = referral_ability;
    }

    public String getSubaccount() {
        return subaccount;
    }

    public void setSubaccount(String subaccount) {
        this.subaccount = subaccount;
    }
}
