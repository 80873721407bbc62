package com.alretec.reader.models;

import com.alretec.reader.entities.response.CloudShelfRespone;

/**
 * 安装包中预置的书架书籍，与云书架同形：status 1 有效，data.yc 小说，data.ts 图书
 */
public class MetaBookInfo extends CloudShelfRespone {
}
