/*
 * Opens the tag picker from the third category section and follows one hot tag to its book list.
 * The picker's hot list is awaited at three tags, and then both section titles and the first new
 * tag are read. Tapping the second hot tag starts the classify list, titled with that tag. The
 * list's single book and the one request made for tag 12, sorted by clicks, end the path.
 */
package com.alretec.reader.activity.booklist;

import static com.alretec.reader.frgt.user.StoreFlow.categorySections;
import static com.alretec.reader.frgt.user.StoreFlow.follow;
import static com.alretec.reader.frgt.user.StoreFlow.items;
import static com.alretec.reader.frgt.user.StoreFlow.openCategories;
import static com.alretec.reader.frgt.user.StoreFlow.row;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.frgt.user.StoreFlow;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the tag picker (the hot-tags section's header) and a tag's books. */
@RunWith(RobolectricTestRunner.class)
public class BookTagListActivityTest {

    @After
    public void tearDown() {
        StoreFlow.closeAll();
    }

    @Test
    public void aPickedTagListsItsBooks() {
        MainActivity main = openCategories();
        // The header layout of section 2 is what opens the picker.
        tap(row(categorySections(), 2).findViewById(R.id.classify_layout));
        BookTagListActivity picker = follow(main, BookTagListActivity.class);
        RecyclerView hot = (RecyclerView) picker.findViewById(R.id.recycler_view_tag_hot);
        // The hot tags load after the screen opens, so the test waits for all three before reading
        // anything.
        waitFor(() -> hot.getAdapter().getItemCount() == 3);
        assertEquals("热门标签", text(picker.getWindow().getDecorView(), R.id.tv_selection_tag_hot));
        assertEquals("最新标签", text(picker.getWindow().getDecorView(), R.id.tv_selection_tag_new));
        RecyclerView fresh = (RecyclerView) picker.findViewById(R.id.recycler_view_tag_new);
        assertEquals("悬疑", text(row(fresh, 0), R.id.tv_tag_name));

        tap(row(hot, 1).findViewById(R.id.tv_tag_name));
        BookClassifyListActivity growing = follow(picker, BookClassifyListActivity.class);
        assertEquals("成长", text(growing.getWindow().getDecorView(), R.id.title_bar_center));
        LoadMoreRecycerView list = (LoadMoreRecycerView) growing.findViewById(R.id.loadmore_recyclerview);
        // items is called with true here, and the book is then read at row 1, not row 0.
        waitFor(() -> items(list, true) == 1);
        assertEquals("青石街的灯", text(row(list, 1), R.id.title));
        // Exactly one list request is made for the tag, so loading did not repeat.
        assertEquals(1, StoreFlow.requests("c=preference&a=apiPtagBookList", "id=12", "order=click").size());
    }
}
