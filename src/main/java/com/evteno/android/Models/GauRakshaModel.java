/*
 * Holds one member or user record as text fields with plain getters and setters; no field is
 * checked or converted.
 */
package com.evteno.android.Models;


/**
 * A gau raksha dal member, or a user of the users list.
 */
public class GauRakshaModel {

    /**
     * Fields stay null until set; UsersAdapter lowercases the name when filtering, so name must be
     * set for a search to work.
     */
    String id;
    String gauRakshaRegId;
    String name;
    String address;
    String profilepic;
    String mobile;
    String email;
    String latitude;
    String longtitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGauRakshaRegId() {
        return gauRakshaRegId;
    }

    public void setGauRakshaRegId(String gauRakshaRegId) {
        this.gauRakshaRegId = gauRakshaRegId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * email, latitude and longtitude have setters only, so they can be stored but not read back
     * through this class.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }
}
