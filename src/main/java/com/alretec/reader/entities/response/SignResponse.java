/*
 * Check-in reply whose data tells whether the reward is delayed, how much currency it gave and the
 * card number.
 */
package com.alretec.reader.entities.response;

/**
 * 签到
 */
public class SignResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /** is_delay: 奖励稍后发放; crc: 获得的书币; card: 卡牌号 */
    public static class Data {
        private boolean is_delay;
        private int crc;
        private int card;

        /**
         * Named after the field rather than isDelay, so callers use is_delay().
         */
        public boolean is_delay() {
            return is_delay;
        }

        public int getCrc() {
            return crc;
        }

        public int getCard() {
            return card;
        }
    }
}
