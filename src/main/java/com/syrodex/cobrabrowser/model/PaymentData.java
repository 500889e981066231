/*
 * Holds payout details: a possible price and an email given by the caller, plus name, bank serial
 * number and bank name read from a JSON object. It implements Serializable and offers only
 * getters.
 */
package com.syrodex.cobrabrowser.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PaymentData implements Serializable{
    private String possiblePrice;
    private String email, name, bankSerialNo, bankName;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getBankSerialNo() {
        return bankSerialNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getPossiblePrice() {
        return possiblePrice;
    }

    /**
     * possiblePrice and email are assigned first, so they are set even if a JSON read then throws.
     * The name and bank fields stay null when their keys are missing or null.
     */
    public PaymentData(String possiblePrice, String email, JSONObject jsonObject){
        try {
            this.possiblePrice = possiblePrice;
            this.email = email;
            if (!jsonObject.isNull("name"))
                this.name = jsonObject.getString("name");
            if (!jsonObject.isNull("bank_serial_no"))
                this.bankSerialNo = jsonObject.getString("bank_serial_no");
            if (!jsonObject.isNull("bank_name"))
                this.bankName = jsonObject.getString("bank_name");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
