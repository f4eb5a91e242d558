/*
 * Mutable record of payment parameters, all held as strings: a money token, an order id, a
 * partner, a price, a private key, a seller and two values with a WX prefix. Only the implicit
 * constructor exists, so every field is null until its setter runs. The price is kept as text and
 * never parsed here, and getters return the stored references unchanged.
 */
package com.cysatra.soundmaker.bean;

public class PayInfo {
    private String MoneyToken;
    private String OrderID;
    private String Partner;
    private String Price;
    private String PrivateKey;
    private String Seller;
    private String WXKey;
    private String WXPartner;

    public String getMoneyToken() {
        return MoneyToken;
    }

    public String getOrderID() {
        return OrderID;
    }

    public String getPartner() {
        return Partner;
    }

    public String getPrice() {
        return Price;
    }

    public String getPrivateKey() {
        return PrivateKey;
    }

    public String getSeller() {
        return Seller;
    }

    public String getWXKey() {
        return WXKey;
    }

    public String getWXPartner() {
        return WXPartner;
    }

    public void setMoneyToken(String moneyToken) {
        MoneyToken = moneyToken;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public void setPartner(String partner) {
        Partner = partner;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public void setPrivateKey(String privateKey) {
        PrivateKey = privateKey;
    }

    public void setSeller(String seller) {
        Seller = seller;
    }

    public void setWXKey(String wXKey) {
        WXKey = wXKey;
    }

    public void setWXPartner(String wXPartner) {
        WXPartner = wXPartner;
    }
}
