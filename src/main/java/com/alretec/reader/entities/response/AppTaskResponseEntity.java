/*
 * Adds a data object whose only value is currency_total, an int total returned with the reward
 * claim.
 */
package com.alretec.reader.entities.response;

/**
 * 领取应用任务奖励的返回
 */
public class AppTaskResponseEntity extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int currency_total;

        public int getCurrency_total() {
            return currency_total;
        }
    }
}
