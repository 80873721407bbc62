/*
 * Holds one lazily created instance carrying two ZLColor-keyed maps, one color-to-color and one
 * color-to-integer, which callers build elsewhere and pass in through the setters. Both getters
 * return null until a setter runs and again after clear(), so readers must check for null.
 */
package com.alretec.reader.util;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * 颜色缓存（单例）
 */
public class ColorCache {

    private static ColorCache instance;

    private HashMap<ZLColor,ZLColor> colorMap; //用于存储ZLColor颜色
    private HashMap<ZLColor,Integer> colorIndexMap;  //存储ZLColor颜色对应的整数值

    public static ColorCache getInstance(){
        if (instance==null){
            instance = new ColorCache();
        }
        return instance;
    }

    private ColorCache() {

    }


    public HashMap<ZLColor,ZLColor> getColorMap() {
        return colorMap;
    }

    public void setColorMap(HashMap<ZLColor,ZLColor> colorMap) {
        this.colorMap = colorMap;
    }

    public HashMap<ZLColor,Integer> getColorIndexMap() {
        return colorIndexMap;
    }

    public void setColorIndexMap(HashMap<ZLColor, Integer> colorIndexMap) {
        this.colorIndexMap = colorIndexMap;
    }

    //release
    public void clear(){
        // Each map is emptied before being dropped, so a caller still holding a reference from a
        // getter sees an empty map rather than stale entries.
        if(colorMap != null){
            colorMap.clear();
            colorMap = null;
        }
        if(colorIndexMap != null){
            colorIndexMap.clear();
            colorIndexMap =null;
        }
    }
}
