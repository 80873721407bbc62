/*
 * Response whose payload pairs two entries, store and shelf, each carrying an icon, a link and a
 * statistics value as plain strings. Either entry, and any string inside it, stays null until set.
 */
package com.alretec.reader.entities.response;

public class EventIconEntryResponse extends BaseResponse {

    private Entries data;

    public Entries getData() {
        return data;
    }

    public void setData(Entries data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so building one in code needs an enclosing EventIconEntryResponse
     * instance.
     */
    public class Entry {

        private String icon;
        private String link;
        /**
         * Held as text, so a caller needing a number must parse it and handle bad input.
         */
        private String statistics;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getStatistics() {
            return statistics;
        }

        public void setStatistics(String statistics) {
            this.statistics = statistics;
        }

    }

    /**
     * Also non-static, so it too is tied to an outer response instance.
     */
    public class Entries {

        private Entry store;
        private Entry shelf;

        public Entry getStore() {
            return store;
        }

        public void setStore(Entry store) {
            this.store = store;
        }

        public Entry getShelf() {
            return shelf;
        }

        public void setShelf(Entry shelf) {
            this.shelf = shelf;
        }

    }

}
