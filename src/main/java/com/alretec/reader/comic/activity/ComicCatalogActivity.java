/*
 * Shows a comic's chapter list, scrolls to and highlights the current chapter, and hands the
 * tapped chapter to listeners on the event bus. The comic and chapter ids come from the launching
 * intent. loadData shows the refresh spinner and asks ChapterLoader for chapters. The callback
 * stores the list in the shared chapters field, which CatalogAdapter reads for its row count and
 * row contents. Pull-to-refresh marks the loader's chapters stale and repeats the same request.
 * Tapping a row posts a ComicEvent with that chapter's id and closes the screen.
 */
package com.alretec.reader.comic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.comic.model.ChapterLoader;
import com.alretec.reader.bookinfo.ComicChapter;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ComicCatalogActivity extends BaseTitleActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 漫画id
     */
    public static final String comicIdKey = "comic_id";

    /**
     * 当前章节id
     */
    public static final String chapterIdKey = "chapter_id";

    /**
     * 列表控件
     */
    @BindView(R.id.rv_catalog_list) RecyclerView catalogList;

    /**
     * 下拉刷新控件
     */
    @BindView(R.id.pullrefreshlayout) Base2345SwipeRefreshLayout swipeLy;

    /**
     * 漫画id
     */
    private String comicId;

    /**
     * 章节id
     */
    private String chapterId;

    /**
     * 加载目录列表的Model
     */
    private ChapterLoader catalogModel = new ChapterLoader();

    /**
     * 章节列表
     */
    private ArrayList<ComicChapter> chapters;

    /**
     * 适配器
     */
    private CatalogAdapter catalogAdapter;

    /**
     * catalogList and swipeLy stay null until ButterKnife.bind runs, so binding comes before any
     * use of them. Then the adapter and refresh listener are installed and the intent ids are
     * read.
     */
    @Override protected View createContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_comic_catalog_activity, null);
        ButterKnife.bind(this, contentView);

        catalogList.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL, 1));
        // With no item animator, the notifyDataSetChanged on each load redraws rows without change
        // animations.
        catalogList.setItemAnimator(null);

        catalogAdapter = new CatalogAdapter();
        catalogList.setAdapter(catalogAdapter);
        swipeLy.setOnRefreshListener(this);
        setupSlidingPane();
        return contentView;
    }

    /**
     * 解析intent
     */
    private void setupSlidingPane() {
        // Either extra may be absent and come back null. An absent chapter id is filled with the
        // first chapter's id after a successful load.
        Intent intent = getIntent();
        comicId = intent.getStringExtra(comicIdKey);
        chapterId = intent.getStringExtra(chapterIdKey);
    }

    @Override protected void loadData() {
        // post queues the work on the view's message queue, so the spinner and the request start
        // after the current setup has returned.
        swipeLy.post(new Runnable() {
            @Override public void run() {
                swipeLy.setRefreshing(true);
                requestChapters();
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Setting chapters to null makes getItemCount report zero rows for any later adapter call.
        if (chapters != null) {
            chapters.clear();
            chapters = null;
        }
    }

    @Override protected String getTitle2() {
        return "目录";
    }

    /**
     * 显示章节列表
     */
    private void showChapters(ArrayList<ComicChapter> chapters) {

        // The adapter reads this.chapters directly, so the field is replaced before
        // notifyDataSetChanged. Scrolling comes after, so positions refer to the new list.
        if (catalogAdapter != null) {
            this.chapters = chapters;
            catalogAdapter.notifyDataSetChanged();
            scrollToCurrentChapter();
        }
    }

    /**
     * 滑动到当前章节
     */
    private void scrollToCurrentChapter() {
        // Falls back to position 0 when chapterId is empty or matches no chapter. For example, ids
        // "11", "12", "13" with chapterId "12" scroll to position 1.
        if (chapters != null && chapters.size() > 0) {
            int index = 0;
            for (int i = 0; i < chapters.size(); i++) {
                if (!TextUtils.isEmpty(chapterId) && chapterId.equals(chapters.get(i).getChapterId())) {
                    index = i;
                    break;
                }
            }
            catalogList.scrollToPosition(index);
        }
    }

    @Override public void onRefresh() {
        refreshChapters();
    }

    /**
     * 请求章节列表
     */
    private void requestChapters() {
        // A missing or non-numeric comicId is only logged, and the request goes out with id 0.
        int mangaId = 0;
        try {
            mangaId = Integer.parseInt(comicId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        catalogModel.loadChapters(mangaId, new ChapterLoader.LoadCallback<ArrayList<ComicChapter>>() {
            @Override public void onSuccess(ArrayList<ComicChapter> comicChapters) {
                // An empty or null result stops the spinner and shows the error state unless
                // chapters are already on screen.
                if (swipeLy.isRefreshing()) {
                    swipeLy.setRefreshing(false);
                }
                if (comicChapters != null && !comicChapters.isEmpty()) {
                    setLoadingState(StateLayout.LoadState.SUCCEED);
                    // Filling chapterId with the first chapter's id makes the first row the
                    // highlighted one and gives bindItemViewHolder an id to compare against.
                    if (TextUtils.isEmpty(chapterId)) {
                        chapterId = comicChapters.get(0).getChapterId();
                    }
                    showChapters(comicChapters);
                } else if (chapters == null || chapters.isEmpty()) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                }
            }

            // Any failure shows the error state, even when an earlier list is on screen. An empty
            // success does not do this.
            @Override public void onError() {
                if (swipeLy.isRefreshing()) {
                    swipeLy.setRefreshing(false);
                }
                setLoadingState(StateLayout.LoadState.ERROR);
            }
        });
    }

    /**
     * 刷新目录列表
     */
    private void refreshChapters() {
        // Marks the loader's chapters stale, then runs the same request as the first load, whose
        // callback also ends the pull spinner.
        catalogModel.markChaptersStale();
        requestChapters();
    }

    /**
     * Rows are backed by the activity's chapters field, and every row uses the single Viewholder
     * type.
     */
    public class CatalogAdapter extends RecyclerView.Adapter {
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((Viewholder) holder, position);
        }

        @Override public int getItemCount() {
            // With no list yet, or with the list cleared in onDestroy, the adapter shows zero
            // rows.
            return chapters != null ? chapters.size() : 0;
        }

        public Viewholder createItemViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_activity_comic_catalog_activity, null, false);
            Viewholder viewholder = new Viewholder(convertView);
            return viewholder;
        }

        public void bindItemViewHolder(Viewholder viewholder, int position) {
            // Binding is skipped when there is nothing to show, so a stale position cannot index
            // an empty or missing list.
            if (viewholder == null || chapters == null || chapters.size() <= 0) {
                return;
            }
            ComicChapter chapter = chapters.get(position);
            if (chapter != null) {
                viewholder.chapter_title.setText(chapter.getTitle());
                // A freeStatus of "1" blanks the label and "0" shows the free label. Any other
                // value leaves the label text as the recycled holder last had it.
                String freeStatus = chapter.getFreeStatus();
                if ("1".equals(freeStatus)) {
                    viewholder.chapter_id.setText("");
                } else if ("0".equals(freeStatus)) {
                    viewholder.chapter_id.setText("免费");
                }
                //当前章节显示的颜色为特定颜色
                if (ComicCatalogActivity.this.chapterId.equals(chapter.getChapterId())) {
                    viewholder.chapter_title.setTextColor(Color.parseColor("#ff9f51"));
                    viewholder.chapter_id.setTextColor(Color.parseColor("#ff9f51"));
                } else {
                    viewholder.chapter_title.setTextColor(Color.parseColor("#000000"));
                    viewholder.chapter_id.setTextColor(Color.parseColor("#000000"));
                }

                // The chapter is stored as the row's tag so onClickItem can read it back from the
                // clicked view.
                viewholder.chapter_item.setTag(chapter);
            }
        }

        public class Viewholder extends RecyclerView.ViewHolder {
            @BindView(R.id.layout_chapter_item) RelativeLayout chapter_item;
            @BindView(R.id.chapterTitle) TextView chapter_title;
            @BindView(R.id.vip_id) TextView vip_id;
            @BindView(R.id.chapterId) TextView chapter_id;

            public Viewholder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * 点击目录
             */
            @OnClick(R.id.layout_chapter_item) public void onClickItem(View view) {
                // A row that was never bound carries no tag, so its click does nothing.
                ComicChapter chapter = (ComicChapter) view.getTag();
                if (chapter != null) {
                    // The chosen chapter id is posted on the default bus before finish, so
                    // listeners receive it as the catalog closes.
                    EventBus.getDefault().post(new ComicEvent(50001, chapter.getChapterId()));
                    finish();
                }
            }
        }
    }
}
