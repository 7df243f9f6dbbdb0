/*
 * Serializable value object for one family record: an id string, a description, an int named payed
 * and three int limits, each reached through a plain getter and setter.
 */
package calbelia.mafamily.entity;

import java.io.Serializable;

public class FamilyEntity implements Serializable {

    /**
     * A fixed serialization id keeps saved instances readable for as long as the field set stays
     * compatible, instead of relying on an id computed from the class shape.
     */
    private static final long serialVersionUID = 2501486313006487386L;
    private String  fid;
    private String desc;
    private int payed;
    private int userLimit;
    private int scLockLimit ;
    private int eZoneLimit;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPayed() {
        return payed;
    }

    public void setPayed(int payed) {
        this.payed = payed;
    }

    public int getUserLimit() {
        return userLimit;
    }

    public void setUserLimit(int userLimit) {
        this.userLimit = userLimit;
    }

    public int getScLockLimit() {
        return scLockLimit;
    }

    public void setScLockLimit(int scLockLimit) {
        this.scLockLimit = scLockLimit;
    }

    public int geteZoneLimit() {
        return eZoneLimit;
    }

    public void seteZoneLimit(int eZoneLimit) {
        this.eZoneLimit = eZoneLimit;
    }

    /**
     * Static accessor that exposes the serialization id constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
