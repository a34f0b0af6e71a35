/*
 * Holds one record for several kinds of entry, as plain text fields with getters and setters:
 * gaushalas and cattle feed, street cow or emergency posts. Each reader fills only the fields its
 * kind of entry has and leaves the rest null. Code that reads a field must therefore know which
 * kind of entry built the bean. Being Serializable, with a Serializable list for images, a bean
 * can travel whole in an Intent extra or a Bundle.
 */
package com.evteno.android.Models;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * A gaushala, or a cattle feed, street cow or emergency post, as the lists and the detail screen read them.
 */
public class GaushalaBean implements Serializable {

    /**
     * id is the entry's own row id. gaushalaid, cowpostid and cattleid are kept apart so a bean
     * can carry the id an endpoint expects; CattleFeedActivity sends cattleid, not id, to update
     * or delete.
     */
    String id;
    String gaushalaid;
    String name;
    String address;
    String mobileNumber;
    String latitude;
    /**
     * Coordinates stay as the text received; any code that needs numbers must parse them and
     * handle a null or blank value.
     */
    String longitude;
    String regnumber;
    String panimage;
    String aadhaarimage;
    String aadhaarnumber;
    String pannumber;
    String email;
    /**
     * This list can be null; SlidingImageAdapter treats a null list as empty.
     */
    ArrayList<String> gaushalaimages;
    String status;
    String cowpostid;
    String cattleid;
    /**
     * posteduserid has a setter only, so it is stored but not read back through this class.
     */
    String posteduserid;
    String image;
    String description;
    /**
     * CattleFeedActivity fills this from the lowercase "suggestedgaushala" key, whose case differs
     * from the field name.
     */
    String suggestedGaushala;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGaushalaid() {
        return gaushalaid;
    }

    public void setGaushalaid(String gaushalaid) {
        this.gaushalaid = gaushalaid;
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

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRegnumber() {
        return regnumber;
    }

    public void setRegnumber(String regnumber) {
        this.regnumber = regnumber;
    }

    public String getPanimage() {
        return panimage;
    }

    public void setPanimage(String panimage) {
        this.panimage = panimage;
    }

    public String getAadhaarimage() {
        return aadhaarimage;
    }

    public void setAadhaarimage(String aadhaarimage) {
        this.aadhaarimage = aadhaarimage;
    }

    public String getAadhaarnumber() {
        return aadhaarnumber;
    }

    public void setAadhaarnumber(String aadhaarnumber) {
        this.aadhaarnumber = aadhaarnumber;
    }

    public String getPannumber() {
        return pannumber;
    }

    public void setPannumber(String pannumber) {
        this.pannumber = pannumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<String> getGaushalaimages() {
        return gaushalaimages;
    }

    public void setGaushalaimages(ArrayList<String> gaushalaimages) {
        this.gaushalaimages = gaushalaimages;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCowpostid() {
        return cowpostid;
    }

    public void setCowpostid(String cowpostid) {
        this.cowpostid = cowpostid;
    }

    public String getCattleid() {
        return cattleid;
    }

    public void setCattleid(String cattleid) {
        this.cattleid = cattleid;
    }

    public void setPosteduserid(String posteduserid) {
        this.posteduserid = posteduserid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSuggestedGaushala() {
        return suggestedGaushala;
    }

    public void setSuggestedGaushala(String suggestedGaushala) {
        this.suggestedGaushala = suggestedGaushala;
    }
}
