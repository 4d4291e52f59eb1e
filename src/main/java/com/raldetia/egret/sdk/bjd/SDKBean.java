/*
 * Parses one command's JSON once, in the constructor, into fields the channel code reads.
 * optString and optInt leave "" and 0 for missing keys. Malformed JSON is only printed, so every
 * field keeps its default. The order number is the only field that can change: it is either
 * replaced through setOrderno or made locally by createOradeNo.
 */
package com.raldetia.egret.sdk.bjd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/** One command's parameters, as the game hands them in JSON. */
public class SDKBean {
    private String loginurl = "";
    private String createorderurl = "";
    private String eventname = "";
    private String orderno = "";
    private String goodsID = "";
    private String account = "";
    private int money = 0;

    public SDKBean(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            loginurl = obj.optString("loginurl");
            createorderurl = obj.optString("createorderurl");
            eventname = obj.optString("eventname");
            orderno = obj.optString("orderno");
            goodsID = obj.optString("goodsID");
            account = obj.optString("account");
            // optInt also reads a numeric string such as "600"; any other value gives 0.
            money = obj.optInt("money");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoginurl() {
        return loginurl;
    }

    public String getCreateorderurl() {
        return createorderurl;
    }

    public String getEventname() {
        return eventname;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public String getAccount() {
        return account;
    }

    /** in fen */
    public int getMoney() {
        return money;
    }

    /** a local order number, until the order server gives its own */
    public void createOradeNo() {
        // Epoch milliseconds followed by the first 8 characters of a random UUID, for example 13
        // digits then "3f2a9c1b". The result is not checked for uniqueness.
        orderno = System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
    }
}
