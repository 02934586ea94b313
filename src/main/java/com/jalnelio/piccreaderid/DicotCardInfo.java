/*
 * Gives the app read-only access to a decoded IdCard. Each getter forwards to the wrapped card,
 * and the issuing authority is not passed on.
 */
package com.jalnelio.piccreaderid;

import android.graphics.Bitmap;

import com.drarito.IdReader.domain.IdCard;

/**
 * The card details that DicotReader hands to the app.
 */
public class DicotCardInfo {
    /**
     * Must not be null, since every getter calls through it; later changes to the same card show
     * through.
     */
    private IdCard idCard;

    public DicotCardInfo(IdCard idCard) {
        this.idCard = idCard;
    }

    public String getName() {
        return idCard.getName();
    }

    public String getGender() {
        return idCard.getGender();
    }

    public String getEthnic() {
        return idCard.getEthnic();
    }

    public String getBirthday() {
        return idCard.getBirthday();
    }

    public String getAddress() {
        return idCard.getAddress();
    }

    public String getNumber() {
        return idCard.getNumber();
    }

    public String getIssuingDate() {
        return idCard.getIssuingDate();
    }

    public String getExpiryDate() {
        return idCard.getExpiryDate();
    }

    public Bitmap getPortrait() {
        return idCard.getPortrait();
    }

    public String getDn() {
        return idCard.getDn();
    }
}
