/*
 * Task check reply whose data holds a count, an image link, a target link and a statistics string.
 */
package com.alretec.reader.entities.response;

/**
 * 任务检查
 */
public class TaskCheckResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * A String, so it must be parsed before it is used as a number.
         */
        private String count;
        private String image_link;
        private String link;
        private String statistics;

        public String getCount() {
            return count;
        }

        public String getImage_link() {
            return image_link;
        }

        public String getLink() {
            return link;
        }

        public String getStatistics() {
            return statistics;
        }
    }
}
