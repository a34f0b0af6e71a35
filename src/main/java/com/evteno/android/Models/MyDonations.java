/*
 * Holds one donation record as plain string fields, each with a getter and setter, and implements
 * Serializable so a whole instance can be passed in a Bundle or Intent extra.
 */
package com.evteno.android.Models;

import java.io.Serializable;

public class MyDonations implements Serializable {

    /**
     * Fields have package access and no initial values, so each stays null until its setter is
     * called; amount and date are kept as text and nothing here parses or checks them.
     */
    String id ;
    String tranid ;
    String payerid ;
    String gaushalaid ;
    String amount ;
    String mobile ;
    String payername ;
    /**
     * Kept as a string like every other field, so any flag value it carries is whatever text the
     * source supplied.
     */
    String transfered ;

    public String getPayername() {
        return payername;
    }

    public void setPayername(String payername) {
        this.payername = payername;
    }

    public String getGaushalaname() {
        return gaushalaname;
    }

    public void setGaushalaname(String gaushalaname) {
        this.gaushalaname = gaushalaname;
    }

    /**
     * Declared below the accessors but an ordinary field like the rest; field order has no effect
     * on the getters or on serialization.
     */
    String gaushalaname ;
    String date ;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTranid() {
        return tranid;
    }

    public void setTranid(String tranid) {
        this.tranid = tranid;
    }

    public String getPayerid() {
        return payerid;
    }

    public void setPayerid(String payerid) {
        this.payerid = payerid;
    }

    public String getGaushalaid() {
        return gaushalaid;
    }

    public void setGaushalaid(String gaushalaid) {
        this.gaushalaid = gaushalaid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTransfered() {
        return transfered;
    }

    public void setTransfered(String transfered) {
        this.transfered = transfered;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
