/*
 * Holds the discovery page: a banner list and a list of panels, where banner slides and panel
 * entries are the same DiscoveryItemEntity type.
 */
package com.alretec.reader.entities;

import java.util.ArrayList;

/**
 * 发现页：轮播图和各版块
 */
public class DiscoveryEntity {
    private ArrayList<Panel> panel;
    private ArrayList<DiscoveryItemEntity> banner;

    public ArrayList<Panel> getPanel() {
        return panel;
    }

    public ArrayList<DiscoveryItemEntity> getBanner() {
        return banner;
    }

    /**
     * A panel is only its entry list; it has no title of its own.
     */
    public static class Panel {
        private ArrayList<DiscoveryItemEntity> list;

        public ArrayList<DiscoveryItemEntity> getList() {
            return list;
        }
    }
}
