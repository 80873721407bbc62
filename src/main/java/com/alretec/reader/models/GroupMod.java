/*
 * Reads and writes the book-group table through MainApplication.DataProvider and keeps the shelf
 * list held by BookInfoMod in step with it. Group names act as unique keys: lookups go by name,
 * and both insert and update are skipped when the name already exists. The order column gives a
 * group's position. getGroups returns only rows whose order is above 0, sorted ascending, and
 * getGroupOrderIndex picks the first gap from 1 upward for a new group. Changes that touch both
 * the group table and shelf data run inside one DataProvider transaction.
 */
package com.alretec.reader.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookGroup;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GroupMod
 * @Description: 分组表的数据接口类
 **/
public class GroupMod {

    public static final String TAG = "GroupMod";
    /**
     * Public and lazily created on the first getInstance call.
     */
    public static GroupMod instance = null;

    public static GroupMod getInstance() {

        if (instance == null) {
            instance = new GroupMod();
        }
        return instance;
    }

    private GroupMod() {

    }

    /**
     * 根据分组名称获取分组ID
     *
     * @param name 分组名称
     * @return 分组ID, 不存在时为 -1
     */
    public int getGroupId(String name) {
        // Stays -1 when there is no match or the cursor is null.
        int groupId = -1;
        String sql = "select id from " + DbSchema.TABLE_GROUP + " where  " + DbSchema.COLUMN_GROUP_NAME + " = ? limit 1";
        Cursor cursor = MainApplication.DataProvider.rawQuery(sql, new String[]{name});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            groupId = cursor.getInt(cursor.getColumnIndex("id"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return groupId;
    }

    /**
     * 根据分组名称判断分组是否存在
     *
     * @param name 分组名称
     */
    public boolean checkGroupExists(String name) {
        if (getGroupId(name) == -1) {
            return false;
        }
        return true;
    }

    /**
     * 建立分组
     */
    public long createGroup(BookGroup group) {
        long ret = -1;
        // Returns -1 without inserting when group is null or its name already exists; otherwise
        // returns the insert result. G_id is stored as the order value.
        if (group != null && getGroupId(group.getName()) == -1) {
            ContentValues values = new ContentValues();
            values.put(DbSchema.COLUMN_GROUP_NAME, group.getName());
            values.put(DbSchema.COLUMN_GROUP_ORDER, group.getG_id());
            ret = MainApplication.DataProvider.insert(DbSchema.TABLE_GROUP, null, values);
        }
        return ret;
    }


    /**
     * 将多本书(书籍列表)移入新的分组
     *
     * @param ids      被移动的书籍的id
     * @param new_name 新的分组名称
     */
    public ArrayList<ShelfInfo> createGroup(List<Integer> ids, String new_name) {
        Logger.debug("shelfgroup", "第" + ids + "本书移动到新分组" + new_name);
        ArrayList<ShelfInfo> shelfInfos = BookInfoMod.getInstance().getShelfInfos();
        if (ids != null && ids.size() > 0 && !TextUtils.isEmpty(new_name) && shelfInfos != null && shelfInfos.size()
                > 0) {
            // If anything in the try throws, setTransactionSuccessful is skipped and
            // endTransaction closes the transaction without marking it successful.
            MainApplication.DataProvider.beginTransaction();
            try {
                BookGroup bookGroup = new BookGroup();
                // Order 0 keeps this group out of getGroups, which lists only orders above 0.
                bookGroup.setG_id(0);
                bookGroup.setName(new_name);
                long groupId = createGroup(bookGroup);
                // When the name already exists, no books are moved, but the transaction is still
                // committed and the current shelf list is returned.
                if (groupId != -1) {
                    bookGroup.setId((int) groupId);
                    shelfInfos = BookInfoMod.getInstance().moveBookToGroup(ids, bookGroup);
                }
                MainApplication.DataProvider.setTransactionSuccessful();
            } finally {
                MainApplication.DataProvider.endTransaction();
            }
        }

        return shelfInfos;
    }


    /**
     * 将多本书(书籍列表)移入新的分组
     *
     * @param ids      被移动的书籍
     * @param new_name 新的分组名称
     */
    public ArrayList<ShelfInfo> createGroup(ArrayList<BaseBook> ids, String new_name, int scrollToTop) {
        Logger.debug("shelfmove", "从组移动到组创建分组");
        ArrayList<ShelfInfo> shelfInfos = BookInfoMod.getInstance().getShelfInfos();
        // This overload also needs scrollToTop above 0; the value is passed on to moveBookToGroup.
        if (ids != null && ids.size() > 0 && !TextUtils.isEmpty(new_name) && shelfInfos != null && shelfInfos.size()
                > 0 && scrollToTop > 0) {
            MainApplication.DataProvider.beginTransaction();
            try {
                // Uses the next free order number, so unlike the list-based overload this group is
                // listed by getGroups.
                int groupIndex = GroupMod.getInstance().getGroupOrderIndex();
                BookGroup bookGroup = new BookGroup();
                bookGroup.setG_id(groupIndex);
                bookGroup.setName(new_name);
                long groupId = createGroup(bookGroup);
                if (groupId != -1) {
                    Logger.debug("shelfmove", "新建分组id：" + groupId);
                    bookGroup.setId((int) groupId);
                    ShelfInfo shelfInfo = new ShelfInfo();
                    shelfInfo.setGroup(bookGroup);
                    shelfInfo.setType(1);
                    // Group shelf entries use type 1 and an id of "1_" plus the group id;
                    // removeGroup(ShelfInfo) strips "1_" to get the id back. The entry goes first
                    // in the list and is saved before the books move.
                    shelfInfo.setId("1_" + bookGroup.getId());
                    shelfInfos.add(0, shelfInfo);
                    BookInfoMod.getInstance().saveShelfInfos(shelfInfos);
                    shelfInfos = BookInfoMod.getInstance().moveBookToGroup(ids, bookGroup.getId(), scrollToTop);
                }
                MainApplication.DataProvider.setTransactionSuccessful();
            } finally {
                MainApplication.DataProvider.endTransaction();
            }
        }

        return shelfInfos;
    }

    /**
     * 更新分组
     *
     * @param group    分组在书架列表中的位置
     * @param new_name 新的名称
     */
    public ArrayList<ShelfInfo> updateGroup(int group, String new_name) {
        ArrayList<ShelfInfo> shelfInfos = BookInfoMod.getInstance().getShelfInfos();
        if (!TextUtils.isEmpty(new_name) && shelfInfos != null && shelfInfos.size() > 0) {
            MainApplication.DataProvider.beginTransaction();
            try {
                // group is an index into the shelf list; an out-of-range index throws, and the
                // entry there is expected to hold a group.
                ShelfInfo shelfInfo = shelfInfos.get(group);
                BookGroup bookGroup = shelfInfo.getGroup();
                // The order is set to 0 on rename, which takes the group out of getGroups.
                bookGroup.setG_id(0);
                bookGroup.setName(new_name);
                // If the new name is already taken, the table row is left unchanged, but the
                // renamed entry is still saved in the shelf list below.
                updateGroup(bookGroup);
                shelfInfo.setGroup(bookGroup);
                shelfInfos.set(group, shelfInfo);
                BookInfoMod.getInstance().saveShelfInfos(shelfInfos);
                MainApplication.DataProvider.setTransactionSuccessful();
            } finally {
                MainApplication.DataProvider.endTransaction();
            }
        }

        return shelfInfos;
    }


    /**
     * 更新分组表
     */
    private long updateGroup(BookGroup group) {
        long ret = -1;
        // Returns the update result, or -1 when group is null or the name is already used.
        if (group != null && getGroupId(group.getName()) == -1) {
            ContentValues values = new ContentValues();
            values.put(DbSchema.COLUMN_GROUP_NAME, group.getName());
            values.put(DbSchema.COLUMN_GROUP_ORDER, group.getG_id());
            ret = MainApplication.DataProvider
                    .update(DbSchema.TABLE_GROUP, values, DbSchema.COLUMN_ID + " = ? ",
                            new String[]{group.getId() + ""});

        }
        return ret;
    }

    /**
     * 获取分组的顺序位置: 即顺序是什么.  这是新分组的时候获取新顺序用的
     */
    public int getGroupOrderIndex() {
        ArrayList<BookGroup> groups = getGroups();
        // Walks the ascending orders while they match 1, 2, 3 and so on: orders 1, 2, 4 give 3,
        // orders 2, 3 give 1, and no groups gives 1.
        int next = 1;
        if (groups != null) {

            for (int i = 0; i < groups.size(); i++) {
                BookGroup item = groups.get(i);
                if (item.getG_id() != next) {
                    break;
                } else {
                    next++;
                }
            }
        }
        return next;
    }

    /**
     * 获取所有的分组
     */
    public ArrayList<BookGroup> getGroups() {
        ArrayList<BookGroup> groups = new ArrayList<>();
        // Rows with order 0 or below are left out.
        Cursor cursor = MainApplication.DataProvider
                .rawQuery("SELECT * FROM " + DbSchema.TABLE_GROUP + " WHERE " + DbSchema.COLUMN_GROUP_ORDER + " > 0 ORDER BY " +
                        DbSchema.COLUMN_GROUP_ORDER + " ASC", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The do-while can read the first row safely because the count is above 0 and
            // moveToFirst has been called.
            do {
                BookGroup book = new BookGroup();
                book.setId(cursor.getInt(cursor.getColumnIndex(DbSchema.COLUMN_ID)));
                book.setG_id(cursor.getInt(cursor.getColumnIndex(DbSchema.COLUMN_GROUP_ORDER)));
                book.setName(cursor.getString(cursor.getColumnIndex(DbSchema.COLUMN_GROUP_NAME)));
                groups.add(book);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return groups;
    }


    /**
     * 删除一个分组
     */
    public void removeGroup(ShelfInfo group) {
        if (group != null) {
            // The id "1_12" becomes "12" and then 12; a remainder that is not numeric makes
            // parseInt throw NumberFormatException.
            removeGroup(Integer.parseInt(group.getId().replace("1_", "")));
        }
    }

    /**
     * 删除一个分组
     *
     * @param groupId
     */
    public void removeGroup(int groupId) {
        // Ids of 0 or below are ignored.
        if (groupId > 0) {
            MainApplication.DataProvider.beginTransaction();
            try {
                String sql = "DELETE FROM " + DbSchema.TABLE_GROUP + " WHERE id = " + groupId;
                MainApplication.DataProvider.execSQL(sql);
                // Books of the deleted group are moved to group id 0 in the same transaction as
                // the delete.
                BookInfoMod.getInstance().moveGroupToGroupForDB(groupId, 0);
                MainApplication.DataProvider.setTransactionSuccessful();
            } finally {
                MainApplication.DataProvider.endTransaction();
            }
        }
    }
}
