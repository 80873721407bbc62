/*
 * Reader settings from the server: QQ group key and id, the history switch, and an int
 * readtimeUpload value.
 */
package com.alretec.reader.entities.response;

/**
 * 阅读器配置
 */
public class ReaderConfigResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /** history: "1" 开启阅读记录同步 */
    public static class Data {
        private String qqGroupKey;
        private String qqGroupId;
        /**
         * A String, not a boolean, so the value "1" must be matched as text.
         */
        private String history;
        private int readtimeUpload;

        public String getQqGroupKey() {
            return qqGroupKey;
        }

        public String getQqGroupId() {
            return qqGroupId;
        }

        public String getHistory() {
            return history;
        }

        public int getReadtimeUpload() {
            return readtimeUpload;
        }
    }
}
