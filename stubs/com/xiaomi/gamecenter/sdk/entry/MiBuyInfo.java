// Stand-in for the Xiaomi game center SDK (sign-in and billing), not the real one: only what XiaoMiGameSDK calls.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    private String cpOrderId;
    private int amount;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    /**
     * Dropped here; the SDK's MiBuyInfo keeps it.
     */
    public void setCpUserInfo(String cpUserInfo) {
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
