/*
 * Names every table, view and column of the app database, and holds CREATE_SQL, the statements
 * DataProvider runs on both create and upgrade. Several constants are aliases that hold the same
 * string, so code that reads a column and code that writes it may use different names. Changing
 * the constant an alias is set from changes every alias with it. These strings are the literal SQL
 * identifiers. Because existing tables are kept by IF NOT EXISTS, renaming or adding a column here
 * only takes effect in newly created databases.
 */
package com.alretec.reader.db;

/**
 * 数据库的表名和列名
 */
public class DbSchema {

    /** 书籍表（书架上的书） */
    public static final String TABLE_BOOK_INFO = "Book_Info";
    /**
     * Book_Info's own autoincrement row key, separate from BookID.
     */
    public static final String COL_ID = "id";
    /**
     * The same "BookID" string is the BOOK_ID column of Chapter_Info and Tushu, and of
     * Recent_Record through RecentRecordTable.BOOK_ID.
     */
    public static final String COL_BOOK_ID = "BookID";
    /** "0"网络小说 "1"本地书 "2"图书 "4"漫画 */
    public static final String COL_BOOK_TYPE = "BookType";
    /** 写入时用的名字，与 COL_BOOK_TYPE 同一列 */
    public static final String COL_SOURCE_TYPE = COL_BOOK_TYPE;
    public static final String COL_URL_ID = "UrlId";
    public static final String COL_TITLE = "Title";
    public static final String COL_AUTHOR = "Author";
    public static final String COL_BOOK_PATH = "BookPath";
    public static final String COL_IMAGE_LINK = "ImageLink";
    public static final String COL_LATEST_CHAPTER = "LatestChapter";
    /** 是否完结 */
    public static final String COL_OVER = "Over";
    /** 读取时用的名字，与 COL_OVER 同一列 */
    public static final String COL_FINISHED = COL_OVER;
    public static final String COL_WORD = "Word";
    public static final String COL_CHAPTER_NAME = "ChapterName";
    /**
     * The same "ChapterID" string as CHAPTER_ID and RecentRecordTable.BOOK_KEY, each in its own
     * table.
     */
    public static final String COL_CHAPTER_ID = "ChapterID";
    /**
     * Progress, Flag and IsNew default to 0 when an insert leaves them out. BookOpenTime and
     * AddTime have no default and stay NULL.
     */
    public static final String COL_PROGRESS = "Progress";
    public static final String COL_PASS_ID = "PassID";
    public static final String COL_FLAG = "Flag";
    public static final String COL_OPEN_TIME = "BookOpenTime";
    public static final String COL_ADD_TIME = "AddTime";
    public static final String COL_AUTO_BUY_NEXT = "IsAutoBuyNext";
    public static final String COL_IS_NEW = "IsNew";
    /** 所在分组（分组表的 id） */
    public static final String COL_GROUP_ID = "GroupId";

    /** 分组表 */
    public static final String TABLE_GROUP = "Book_Group";
    /**
     * The literal "id". It is also the key of Download_Block, and the alias of BookID in the
     * Tushu_Price view.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_GROUP_NAME = "GroupName";
    /**
     * GroupOrder defaults to 0 when an insert leaves it out.
     */
    public static final String COLUMN_GROUP_ORDER = "GroupOrder";
    /** 书籍表联查分组表时读取的分组列 */
    public static final String COL_GROUP_NAME = COLUMN_GROUP_NAME;
    /**
     * Holds "GroupOrder", the same string as COLUMN_GROUP_ORDER, and not "GroupId".
     */
    public static final String COL_GROUP_G_ID = COLUMN_GROUP_ORDER;

    /** 章节表 */
    public static final String CHAPTER_INFO_TABLE = "Chapter_Info";
    /**
     * Chapter_Info rows are keyed by their own autoincrement id. ChapterID is plain TEXT with no
     * unique constraint, so the same chapter can be stored more than once.
     */
    public static final String CHAPTER_ID = "ChapterID";
    public static final String BOOK_ID = "BookID";
    public static final String BOOK_TYPE = "BookType";
    public static final String CHAPTER_TITLE = "ChapterTitle";
    /**
     * An alias, so both names refer to the ChapterTitle column.
     */
    public static final String COL_CHAPTER_TITLE = CHAPTER_TITLE;
    /**
     * is_vip, update_time, words, price and buy are all INTEGER columns that default to 0.
     */
    public static final String IS_VIP = "is_vip";
    public static final String UPDATE_TIME = "update_time";
    public static final String WORDS = "words";
    public static final String PRICE = "price";
    public static final String BUY = "buy";

    /** 图书表（按 BookID 存出版物信息） */
    public static final String TUSHU_TABLE = "Tushu";
    /**
     * A Tushu column, INTEGER with default 0. The Tushu_Price view selects it, and both price
     * aliases below name it.
     */
    public static final String CURRENCY_VIP = "currency_vip";

    /** 图书会员价：图书表上的视图，id 为书籍id */
    public static final String TABLE_NAME = "Tushu_Price";
    /**
     * COLUMN_VIP_PRICE, COL_DISCOUNT_PRICE and CURRENCY_VIP are one string, so a query on the view
     * uses the Tushu column name directly.
     */
    public static final String COLUMN_VIP_PRICE = CURRENCY_VIP;
    /** 同一视图，书籍详情网页中用到的名字 */
    public static final String TABLE = TABLE_NAME;
    public static final String COL_DISCOUNT_PRICE = CURRENCY_VIP;

    /** 书籍标签表 */
    public static final String TABLE_BOOK_TAG = "Book_Tag";
    /**
     * Book_Tag has no row key. UNIQUE(book_id, book_type) allows one tag row per book and type, so
     * a plain insert for a pair that already exists fails, while replace overwrites it.
     */
    public static final String COL_TAG_BOOK_ID = "book_id";
    public static final String COL_TAG_BOOK_TYPE = "book_type";
    public static final String COL_TAG_VALUE = "tag";

    /** 搜索记录表 */
    public static final String TABLE_SEARCH_RECORD = "SEARCH_RECORD";
    /**
     * KeyWord is UNIQUE, so each search keyword can be stored only once.
     */
    public static final String COL_KEYWORD = "KeyWord";

    /** 侧边栏菜单表 */
    public static final String AUTO_MENU_TABLE = "Auto_Menu";
    /**
     * Every Auto_Menu column, order_num included, is TEXT. Sorting by order_num therefore compares
     * text, so "10" comes before "9".
     */
    public static final String AUTO_MENU_ORDER_NUM = "order_num";
    public static final String AUTO_MENU_TITLE = "title";
    public static final String AUTO_MENU_TYPE = "type";
    public static final String AUTO_MENU_LINK = "link";
    public static final String AUTO_MENU_IMAGE = "image";
    public static final String AUTO_MENU_DESC = "menu_desc";
    public static final String AUTO_MENU_PARAM = "param";
    public static final String AUTO_MENU_REMIND = "remind";

    /** 多线程下载的分块记录表 */
    public static final String DOWNLOAD_TABLE = "Download_Block";
    /**
     * Each Download_Block row holds a url, a start and an end position, and a downloaded amount
     * that defaults to 0.
     */
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_START = "start_pos";
    public static final String COLUMN_END = "end_pos";
    public static final String COLUMN_DOWNLOADED = "downloaded";

    /** 漫画章节表（目录缓存和下载状态） */
    public static final String TABLE_COMIC_CHAPTERS = "tb_comic_chapters";

    /** 最近阅读表 */
    public static class RecentRecordTable {
        /**
         * Inside this class, TABLE_NAME hides the outer TABLE_NAME: here it is Recent_Record,
         * while outside it is the Tushu_Price view.
         */
        public static final String TABLE_NAME = "Recent_Record";
        /**
         * The key column is the one literally named ChapterID.
         */
        public static final String BOOK_KEY = "ChapterID";
        public static final String BOOK_ID = "BookID";
        /**
         * Spelled "bookType", unlike "BookType" in the other tables. SQLite matches column names
         * without regard to case, so either spelling finds it.
         */
        public static final String BOOK_TYPE = "bookType";
        public static final String TITLE = "Title";
        public static final String MODIFIED = "Modified";
        public static final String URL_ID = "UrlID";
        public static final String IMAGE_URL = "ImageLink";
        public static final String CHAPTER = "Chapter";
        public static final String ADD_TIME = "AddTime";
        public static final String AUTHOR = "Author";
        public static final String OVER = "Over";
    }

    /**
     * Run in this order on create and on every upgrade. Because each statement has IF NOT EXISTS,
     * running them again changes nothing for tables or views that already exist. tb_comic_chapters
     * has the composite primary key (comic_id, id), so a chapter id only has to be unique within
     * one comic. ComicCacheHelper.saveChapters overwrites rows on that pair. Its status column
     * defaults to 0 (not downloaded).
     */
    static final String[] CREATE_SQL = {
            "CREATE TABLE IF NOT EXISTS " + TABLE_BOOK_INFO + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_BOOK_ID + " INTEGER, "
                    + COL_BOOK_TYPE + " TEXT, "
                    + COL_URL_ID + " INTEGER DEFAULT 0, "
                    + COL_TITLE + " TEXT, "
                    + COL_AUTHOR + " TEXT, "
                    + COL_BOOK_PATH + " TEXT, "
                    + COL_IMAGE_LINK + " TEXT, "
                    + COL_LATEST_CHAPTER + " TEXT, "
                    + COL_OVER + " TEXT, "
                    + COL_WORD + " TEXT, "
                    + COL_CHAPTER_NAME + " TEXT, "
                    + COL_CHAPTER_ID + " TEXT, "
                    + COL_PROGRESS + " INTEGER DEFAULT 0, "
                    + COL_PASS_ID + " TEXT, "
                    + COL_FLAG + " INTEGER DEFAULT 0, "
                    + COL_OPEN_TIME + " INTEGER, "
                    + COL_ADD_TIME + " INTEGER, "
                    + COL_AUTO_BUY_NEXT + " TEXT, "
                    + COL_IS_NEW + " INTEGER DEFAULT 0, "
                    + COL_GROUP_ID + " INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_GROUP_NAME + " TEXT, "
                    + COLUMN_GROUP_ORDER + " INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS " + CHAPTER_INFO_TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + CHAPTER_ID + " TEXT, "
                    + BOOK_ID + " INTEGER, "
                    + BOOK_TYPE + " TEXT, "
                    + CHAPTER_TITLE + " TEXT, "
                    + IS_VIP + " INTEGER DEFAULT 0, "
                    + UPDATE_TIME + " INTEGER DEFAULT 0, "
                    + WORDS + " INTEGER DEFAULT 0, "
                    + PRICE + " INTEGER DEFAULT 0, "
                    + BUY + " INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS " + TUSHU_TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + BOOK_ID + " INTEGER, "
                    + "price_ebook TEXT, price TEXT, publish_company TEXT, publish_date TEXT, isbn TEXT, "
                    + "has_buy INTEGER DEFAULT 0, has_chapter INTEGER DEFAULT 0, translator TEXT, "
                    + "currency INTEGER DEFAULT 0, "
                    + CURRENCY_VIP + " INTEGER DEFAULT 0)",
            "CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS SELECT "
                    + BOOK_ID + " AS " + COLUMN_ID + ", " + CURRENCY_VIP + " FROM " + TUSHU_TABLE,
            "CREATE TABLE IF NOT EXISTS " + RecentRecordTable.TABLE_NAME + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RecentRecordTable.BOOK_KEY + " TEXT, "
                    + RecentRecordTable.BOOK_ID + " INTEGER, "
                    + RecentRecordTable.BOOK_TYPE + " TEXT, "
                    + RecentRecordTable.TITLE + " TEXT, "
                    + RecentRecordTable.MODIFIED + " INTEGER DEFAULT 0, "
                    + RecentRecordTable.URL_ID + " INTEGER DEFAULT 0, "
                    + RecentRecordTable.IMAGE_URL + " TEXT, "
                    + RecentRecordTable.CHAPTER + " TEXT, "
                    + RecentRecordTable.ADD_TIME + " INTEGER, "
                    + RecentRecordTable.AUTHOR + " TEXT, "
                    + RecentRecordTable.OVER + " TEXT)",
            "CREATE TABLE IF NOT EXISTS " + TABLE_BOOK_TAG + " ("
                    + COL_TAG_BOOK_ID + " INTEGER, "
                    + COL_TAG_BOOK_TYPE + " TEXT, "
                    + COL_TAG_VALUE + " TEXT, "
                    + "UNIQUE (" + COL_TAG_BOOK_ID + ", " + COL_TAG_BOOK_TYPE + "))",
            "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_RECORD + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_KEYWORD + " TEXT UNIQUE, "
                    + "Url TEXT)",
            "CREATE TABLE IF NOT EXISTS " + AUTO_MENU_TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + AUTO_MENU_ORDER_NUM + " TEXT, "
                    + AUTO_MENU_TITLE + " TEXT, "
                    + AUTO_MENU_TYPE + " TEXT, "
                    + AUTO_MENU_LINK + " TEXT, "
                    + AUTO_MENU_IMAGE + " TEXT, "
                    + AUTO_MENU_DESC + " TEXT, "
                    + AUTO_MENU_PARAM + " TEXT, "
                    + AUTO_MENU_REMIND + " TEXT)",
            "CREATE TABLE IF NOT EXISTS " + DOWNLOAD_TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_URL + " TEXT, "
                    + COLUMN_START + " INTEGER, "
                    + COLUMN_END + " INTEGER, "
                    + COLUMN_DOWNLOADED + " INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS " + TABLE_COMIC_CHAPTERS + " ("
                    + "id TEXT, "
                    + "comic_id INTEGER, "
                    + "title TEXT, free_status TEXT, charge_type TEXT, size TEXT, file_size TEXT, zip TEXT, "
                    + "status INTEGER DEFAULT 0, "
                    + "PRIMARY KEY (comic_id, id))"
    };
}
