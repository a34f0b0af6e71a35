/*
 * Holds one notification as text fields with no checks; id and userid can be set but have no
 * getters.
 */
package com.evteno.android.Models;


/**
 * One notification: a post made by a user (type "1" cattle feed, "2" street cow, "3" emergency).
 */
public class NotificationModel {

    String id;
    /**
     * A digit string; NotificationAdapter turns exactly "1", "2" or "3" into a label and shows
     * "Post" for anything else.
     */
    String type;
    String userid;
    String name;
    String mobileNumber;
    String postdescription;
    /**
     * Shown as received, with no parsing or formatting.
     */
    String create_date;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPostdescription() {
        return postdescription;
    }

    public void setPostdescription(String postdescription) {
        this.postdescription = postdescription;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}
