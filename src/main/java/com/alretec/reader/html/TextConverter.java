package com.alretec.reader.html;

/**
 * 文本转换
 */
public interface TextConverter {

    /**
     * 文本转化
     * @param html html文本
     * @return 转化后的为本文本
     */
    String convert(String html);

}
