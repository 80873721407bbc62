/*
 * Holds one shelf-top banner: a type code and three coin counts, for today, for a number of
 * upcoming days, and the reward for those days. Each field has a setter, so a banner can be built
 * locally as well as parsed.
 */
package com.alretec.reader.entities;

/**
 * 书架顶部广告（type 2 为签到条）
 */
public class Banner {
    private int type;
    private int currencyToday;
    /**
     * Stored apart from currencyUpcomingReward; nothing here derives one from the other.
     */
    private int currencyUpcomingDays;
    private int currencyUpcomingReward;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCurrencyToday() {
        return currencyToday;
    }

    public void setCurrencyToday(int currencyToday) {
        this.currencyToday = currencyToday;
    }

    public int getCurrencyUpcomingDays() {
        return currencyUpcomingDays;
    }

    public void setCurrencyUpcomingDays(int currencyUpcomingDays) {
        this.currencyUpcomingDays = currencyUpcomingDays;
    }

    public int getCurrencyUpcomingReward() {
        return currencyUpcomingReward;
    }

    public void setCurrencyUpcomingReward(int currencyUpcomingReward) {
        this.currencyUpcomingReward = currencyUpcomingReward;
    }
}
