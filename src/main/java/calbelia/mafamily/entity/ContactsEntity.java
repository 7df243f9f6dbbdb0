/*
 * Holds one contact's name, phone number, icon bitmap and check flag, plus a letter key built from
 * the name by PinyinUtils.getAlpha.
 */
package calbelia.mafamily.entity;

import android.graphics.Bitmap;

import calbelia.mafamily.utils.order.PinyinUtils;

public class ContactsEntity {
    private String name;
    private String telPhone;
    private Bitmap icon;
    private String py;
    private boolean check;

    public ContactsEntity() {
    }

    /**
     * Derives the stored letter key from the name at once through setPy.
     */
    public ContactsEntity(String name, String telPhone, Bitmap icon) {
        super();
        this.name = name;
        this.telPhone = telPhone;
        this.icon = icon;
        this.setPy(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * Recomputes the key from the current name on every call instead of returning the py field, so
     * it follows later setName calls.
     */
    public String getPy() {
        return PinyinUtils.getAlpha(name);
    }

    public void setPy(String py) {
        this.py = PinyinUtils.getAlpha(py);
    }
}
