/*
 * Lists book groups from the shelf fragment's grid adapter in a GridView and, when one is picked,
 * moves the selected books through BookInfoMod. bindListeners builds the list from
 * BookShelfGridFragment.getInstance(). When getSelectedIndex returns 0, it lists every group entry
 * except the one at the index returned by getShelfSortMode. When it returns 1, it puts a built-up
 * group of ungrouped books first, followed by the other groups. The item click reads the same
 * fragment state again, moves the books, hands the result to the grid adapter, scrolls to the top,
 * dismisses the popup and hides the search bar.
 */
package com.alretec.reader.views.spring;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.shelf.ShelfNewGroupActivity;
import com.alretec.reader.adapter.shelf2.ShelfAdapter;
import com.alretec.reader.adapter.shelf2.ShelfGridAdapter;
import com.alretec.reader.adapter.shelf2.ShelfListAdapter;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookGroup;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class ShelfBookGroupPop extends BasePopup implements View.OnClickListener {

    private ShelfListAdapter groupAdapter;
    private GridView groupGrid;
    private ImageView newGroupIcon;
    private TextView newGroupText;
    /**
     * Static, so one timestamp is shared by every instance and a click in any of them counts
     * toward the one-second window.
     */
    private static long lastClickTime;

    public ShelfBookGroupPop(Context context) {
        super(context);
    }

    public ShelfBookGroupPop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfBookGroupPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.shelf_book_group_pop, this);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.shelf_book_group_root);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.shelf_book_group_layout);
        groupGrid = (GridView) contentView.findViewById(R.id.shelf_book_group_grid);
        newGroupIcon = (ImageView) contentView.findViewById(R.id.shelf_book_group_create_new_icon);
        newGroupText = (TextView) contentView.findViewById(R.id.shelf_book_group_create_new_tips);
        titleView = (TextView) contentView.findViewById(R.id.shelf_book_group_tips);
        // bindListeners is not called here; it needs the views assigned above, so it has to run
        // after initView.
        maskView = contentView.findViewById(R.id.mask);
    }

    @Override
    public void bindListeners() {
        newGroupIcon.setOnClickListener(this);
        newGroupText.setOnClickListener(this);
        List<BookGroup> groups = new ArrayList<>();
        List<BaseBook> books = new ArrayList<>();
        BookGroup unionGroup = new BookGroup();
        ShelfAdapter adapter = BookShelfGridFragment.getInstance().getGridAdapter();
        int mode = BookShelfGridFragment.getInstance().getSelectedIndex();
        int currentIndex = BookShelfGridFragment.getInstance().getShelfSortMode();
        // With no adapter or an empty shelf, it returns before the grid adapter, the item listener
        // and bindCommonListeners are set; only the two create-new listeners are bound.
        if (adapter == null || adapter.getData().size() <= 0) {
            return;
        }
        // A value other than 0 or 1 matches no case and leaves groupAdapter as it was, which is
        // null on a first call, before it is set on the grid.
        switch (mode) {
            case 0:
                for (int i = 0; i < adapter.getData().size(); i++) {
                	//跳过当前位置的分组
                    if (currentIndex != i) {
                        ShelfInfo info = adapter.getData().get(i);
                        // Only entries of type 1 carry a group; books are not offered as targets
                        // in this mode.
                        if (info.getType() == 1) {
                            groups.add(info.getGroup());
                        }
                    }
                }
                groupAdapter = new ShelfListAdapter(getContext(), groups, null, false);
                break;
            case 1:
                for (int i = 0; i < adapter.getData().size(); i++) {
                    ShelfInfo info = adapter.getData().get(i);
                    if (info.getType() != 1) {
                        // Type 0 entries are gathered as ungrouped books, while groups and any
                        // other type are left out.
                        if (info.getType() == 0) {
                            books.add(info.getBook());
                        }
                    }
                }
                if (unionGroup != null) {
                    // The built-up group gets id 0 and is added first, so it is always at list
                    // index 0, and the item click relies on index 0 meaning this group.
                    unionGroup.setG_id(0);
                    unionGroup.setId(0);
                    unionGroup.setName(getContext().getString(R.string.shelf_book_unorgnized_book));
                    unionGroup.setBooks((ArrayList<BaseBook>) books);
                }
                if (groups != null) {
                    groups.add(unionGroup);
                }
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (currentIndex != i) {
                        ShelfInfo info = adapter.getData().get(i);
                        if (info.getType() == 1) {
                            groups.add(info.getGroup());
                        }
                    }
                }
                groupAdapter = new ShelfListAdapter(getContext(), groups, null, true);
                break;
        }
        groupGrid.setAdapter(groupAdapter);
        groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// A second pick within 1000 ms of the last accepted one is ignored entirely,
				// including dismiss.
				if (!isRapidClick(1000)) {
					// Adapters and indices are read again at click time instead of being reused
					// from bindListeners, so the move acts on the fragment's current state.
					ShelfAdapter adapter = BookShelfGridFragment.getInstance().getGridAdapter();
					ShelfGridAdapter bookAdapter = BookShelfGridFragment.getInstance().getGroupAdapter();
					int currentIndex = BookShelfGridFragment.getInstance().getShelfSortMode();
					int mode = BookShelfGridFragment.getInstance().getSelectedIndex();
					ArrayList<ShelfInfo> shelfInfos = null;
					switch (mode) {
						case 0:
							ArrayList<Integer> selectIds = new ArrayList<>();
							if (adapter != null && adapter.getData() != null) {
								for (int j = 0; j < adapter.getData().size(); j++) {
									// Collects the shelf positions j of selected type 0 entries,
									// not book ids, and passes them with the picked group to
									// moveBookToGroup.
									if (adapter.getData().get(j).getType() == 0) {
										if (adapter.getData().get(j).getBook().isSelect()) {
											selectIds.add(j);
										}
									}
								}
								// Index i of the clicked cell maps straight into the list built
								// above, which in this mode leaves out the entry at currentIndex.
								shelfInfos = BookInfoMod.getInstance().moveBookToGroup(selectIds, groupAdapter.getGroups().get(i));
								adapter.updateData(shelfInfos);
								BookShelfGridFragment.getInstance().getShelfGridView().smoothScrollToPosition(0);
							}
							break;
						case 1:
							ArrayList<BaseBook> books = new ArrayList<>();
							if (groupAdapter != null && adapter != null && bookAdapter != null && bookAdapter.getData() != null) {
								for (int j = 0; j < bookAdapter.getData().size(); j++) {
									if (bookAdapter.getData().get(j).isSelect()) {
										books.add(bookAdapter.getData().get(j));
									}
								}
								// The direction is reversed in this mode: selected books move from
								// the clicked entry into the group at currentIndex.
								BookGroup destGroup = adapter.getData().get(currentIndex).getGroup();
								BookGroup originGroup = groupAdapter.getGroups().get(i);
								if (destGroup != null) {
									if (i == 0) {
										// Index 0 is the built-up ungrouped entry, so a source id
										// of 0 is passed directly.
										shelfInfos = BookInfoMod.getInstance().moveBookToGroup(books, 0, destGroup.getId());
									} else if (originGroup != null) {
										shelfInfos = BookInfoMod.getInstance().moveBookToGroup(books, originGroup.getId(), destGroup.getId());
									}
								}
								// If destGroup is null, or originGroup is null at a non-zero
								// index, shelfInfos is still null when it reaches updateData.
								adapter.updateData(shelfInfos);
								BookShelfGridFragment.getInstance().getShelfGridView().smoothScrollToPosition(0);
							}
							break;

					}
					// Reached in both modes even when the guards above skipped the move, so the
					// popup always closes after an accepted click.
					dismiss();
					BookShelfGridFragment fragment = BookShelfGridFragment.getInstance();
					if (fragment != null){
						fragment.hideSearchBar();
					}
				}
            }
        });
        bindCommonListeners();
    }

    /**
     * 判定是否为快速重复点击
     */
    public static boolean isRapidClick(long intervalTime) {
        long curClickTime = System.currentTimeMillis();
        long delta = curClickTime - lastClickTime;

        // Example: with an interval of 1000, clicks at 1000 ms and 1600 ms give a delta of 600, so
        // the second returns true and lastClickTime stays 1000; a click at 2200 ms then gives 1200
        // and is accepted. A delta of zero or less counts as a new click.
        if (0 < delta && delta < intervalTime) {
            return true;
        } else {
            lastClickTime = curClickTime;
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // The text and icon fall through to one action, which reports an event and opens
        // ShelfNewGroupActivity without closing the popup.
        switch (view.getId()) {
            case R.id.shelf_book_group_create_new_tips://新建分组文字
            case R.id.shelf_book_group_create_new_icon://新建分组图标
                CommonMethod.reportEvent(getContext(), "\u5206\u7c7b_\u65b0\u5efa");
                Intent toAddGroup = new Intent(getContext(), ShelfNewGroupActivity.class);
                getContext().startActivity(toAddGroup);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // show is not overridden here, so only dismiss changes canScroll.
        SlidingMenuState.canScroll = false;
    }
}
