/*
 * Drives the slide-up panel that shows one shelf group's books in a grid and lets the user rename
 * that group. The owner must call initActivity and setController before initViews, which finds the
 * views, wires the listeners, builds the grid adapter and the spring, and loads the group's books.
 * showPanel and hidePanel move the list with a spring whose values 0 and 1 map to translationStart
 * and translationEnd. Touching the name field widens it for editing, and tapping above the list
 * commits the name and then either collapses the field or closes the panel. Clicks, long-press
 * drags and drags out of the panel are passed on to the fragment, the controller and BookInfoMod.
 */
package com.alretec.reader.shelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.adapter.shelf2.ShelfAdapter;
import com.alretec.reader.adapter.shelf2.ShelfGridAdapter;
import com.alretec.reader.callback2.BookListCallback;
import com.alretec.reader.callback2.ReaderPageListener;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookGroup;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.GroupMod;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.KeyboardUtil;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.util.TextLayoutUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.ShelfGroupGridView;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.List;

public class GroupNameEditor {
    private Activity activity;
    private final BookShelfGridFragment fragment;
    private EditText nameEditText;
    private Button confirmButton;
    private TextView titleView;
    private LinearLayout listLayout;
    private RelativeLayout groupContainer;
    private View editorView;
    private ShelfGroupGridView gridView;
    private ShelfGridAdapter adapter;


    /**
     * Pixel translation of the list at spring value 1. showPanel sets it to 300dp and hidePanel to
     * 450dp before they move the spring, so its value depends on which of them ran last.
     */
    private float translationEnd;
    /**
     * Pixel translation at spring value 0, read once in initSpring from a dimension resource; the
     * list moves toward this position while the panel opens.
     */
    private float translationStart;
    private Spring spring;
    /**
     * Index of the shown group in the shelf items; -1 means none yet, and commitName saves nothing
     * while it is -1.
     */
    private int groupPosition = -1;
    /**
     * True while the name field is widened for typing; the touch and click handlers check it to
     * decide between collapsing the field and acting on the grid.
     */
    public boolean isEditing = false;
    /**
     * Only the first touch on the name field records its width; after that, afterTextChanged keeps
     * originalWidth in step with the text.
     */
    private boolean firstTouch = true;
    private int originalWidth = 0;
    /**
     * Width of the name field's parent, read again on every touch and used as the target width
     * when the field expands.
     */
    private int maxWidth = 0;
    private boolean loaded = false;
    /**
     * The name as it was when showPanel last ran; commitName restores it if the field has been
     * emptied.
     */
    private String savedGroupName = null;

    private ShelfController controller;

    public GroupNameEditor(BookShelfGridFragment fragment) {
        this.fragment = fragment;
    }

    public void initActivity() {
        this.activity = fragment.getActivity();
    }

    public void setController(ShelfController controller) {
        this.controller = controller;
    }

    /**
     * Shared by the title and the confirm button. Only an ACTION_UP whose y, in the touched view's
     * coordinates, lies above the list's top does anything. Every event is consumed once
     * listLayout exists, and no event is consumed before initViews.
     */
    private final View.OnTouchListener closeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listLayout != null) {

                int top = listLayout.getTop();
                int eventY = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (eventY < top) {
                        // A duplicate name leaves the panel and the keyboard as they are, so the
                        // user can change the name.
                        if (!commitName()) {
                            return true;
                        }
                        KeyboardUtil.getInstance().hideSoftInput(activity, nameEditText);

                        // The first tap only leaves edit state; a later tap, made while the field
                        // is collapsed, closes the panel.
                        if (isEditing) {
                            collapseEditor();
                            isEditing = false;
                        } else {
                            // The sliding menu may scroll again only when the bottom pop-up is not
                            // on screen.
                            if (fragment.getBottomPop() != null && fragment.getBottomPop().isShowing()) {
                                SlidingMenuState.canScroll = false;
                            } else {
                                SlidingMenuState.canScroll = true;
                            }

                            // Outside shelf edit mode, the fragment clears the group selection
                            // before the panel closes.
                            if (getShelfAdapter() != null && !getShelfAdapter().getEditMode()) {
                                fragment.applyGroupEditAction(2,false,-1);
                            }
                            hidePanel();
                        }
                    }
                }

                return true;
            }
            return false;
        }
    };
    /**
     * The grid adapter calls this with a new book list for the shelf entry at position. The list
     * is stored on that group, and then the whole shelf is saved.
     */
    private final BookListCallback booksChangeListener = new BookListCallback() {

        @Override
        public void onBooksLoaded(int position, List<BaseBook> books) {
            if (getShelfAdapter() != null && getShelfAdapter().getItems() != null
                    && getShelfAdapter().getItems().size() > 0) {
                if (books != null) {
                    // Only entries of type 1 carry a group. books must be an ArrayList here, or
                    // the cast throws ClassCastException.
                    if (getShelfAdapter().getItem(position) != null
                            && ((ShelfInfo) getShelfAdapter().getItem(position))
                            .getType() == 1) {
                        ((ShelfInfo) getShelfAdapter().getItem(
                                position)).getGroup().setBooks(
                                (ArrayList<BaseBook>) books);
                    }

                    // Every shelf item is copied, not just the changed group, because
                    // saveShelfInfos takes the full list.
                    ArrayList<ShelfInfo> shelfInfos = new ArrayList<ShelfInfo>();
                    for (int i = 0; i < getShelfAdapter().getItems()
                            .size(); i++) {
                        shelfInfos.add((ShelfInfo) getShelfAdapter().getItem(i));
                    }

                    BookInfoMod.getInstance()
                            .saveShelfInfos(shelfInfos);
                }
            }
        }
    };


    /**
     * Each grid cell's tag holds its position as a string. Taps made while the name is being
     * edited, or on cells whose tag does not parse, are ignored.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!isEditing && StringUtils.parseInt((String) view.getTag(), -1) != -1) {
                final int position = Integer.parseInt((String) view.getTag());
                // In select mode a tap goes to the adapter's selectItem instead of opening the
                // book.
                if (adapter.getSelectMode()) {
                    adapter.selectItem(position);
                } else {

                    controller.setCurrentBook(
                            (BaseBook) adapter.getItem(position));

                    CommonMethod.reportEvent(activity,
                            "group_阅读小说");

                    if (DeviceUtil.hasSdcard()) {

                        BaseBook book = controller.getCurrentBook();
                        if (book != null) {
                            // A missing type is written back to the book as "0", so the equals
                            // calls below never run on null.
                            book.BookType = book.BookType != null ? book.BookType : "0";
                            // && binds tighter than ||, so this reads as follows: type "1" with a
                            // path needs free space for that file's size, and any other type needs
                            // 512 * 1024 = 524288 bytes.
                            if (book.BookType.equals("1") && book.getBookPath() != null && DeviceUtil.hasEnoughSpace(FileUtils.getFileSize(book.getBookPath())) || !book.BookType.equals("1") && DeviceUtil.hasEnoughSpace(512L * 1024)) {
                                // A second tap within 1000 ms returns here, which also skips the
                                // delayed hidePanel below.
                                if (CommonMethod.checkThrottle(1000L)) {
                                    return;
                                }
                                fragment.setViewAt(view, position);
                                int id = book.getId();
                                String bookStatistics = BookInfoMod.getInstance().getBookStatistics(id);
                                if (!TextUtils.isEmpty(bookStatistics)) {
                                    CommonMethod.reportEvent(activity, bookStatistics);
                                }
                            } else {
                                // Not enough space: only a toast is shown, and setViewAt is not
                                // called.
                                ToastUtil.show(activity.getString(2131165530));
                            }
                        }
                    } else {
                        // No SD card: only a toast is shown, and the panel still closes after the
                        // delay below.
                        ToastUtil.show(activity.getString(2131165383));
                    }
                    // Runs one second later on every path that reaches here, including the space
                    // and card failures, so the panel closes whether or not setViewAt ran.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (fragment.getBottomPop() != null && fragment.getBottomPop().isShowing()) {
                                SlidingMenuState.canScroll = false;
                            } else {
                                SlidingMenuState.canScroll = true;
                            }
                            hidePanel();
                        }
                    }, 1000);
                }
            }
        }
    };

    /**
     * A long press on a valid cell enters shelf edit mode through editorListener.onScroll with
     * action 1, then starts dragging that cell 100 ms later. The drag image is hidden first in
     * every case.
     */
    private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {

            gridView.setDragViewVisibility(View.GONE);
            if (!isEditing) {
                if (StringUtils.parseInt((String) view.getTag(), -1) != -1) {
                    final int position = Integer.parseInt((String) view.getTag());

                    editorListener.onScroll(1, groupPosition, position);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            gridView.startDrag(position);
                        }
                    }, 100);
                }
            }

            return false;
        }
    };

    private final ReaderPageListener editorListener = new ReaderPageListener() {
        @Override
        public void onBack() {
        }

        @Override
        public void onRefresh() {

        }

        // Moves the shelf into edit mode around a group. action becomes the fragment's selected
        // index, currentPage becomes groupPosition, and position is the book index passed to
        // runGroupEditAction.
        @Override
        public void onScroll(int action, int currentPage, int position) {
            fragment.setSelectedIndex(action);
            groupPosition = currentPage;
            // Two broadcasts go to the center menu receiver, sent in this order: code 100002, then
            // code 100003 with obj 1.
            Intent intentTab = new Intent(
                    "com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
            intentTab.putExtra("what", 100002);
            fragment.getActivity().sendBroadcast(intentTab);

            Intent msg = new Intent(
                    "com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
            msg.putExtra("what", 100003);
            msg.putExtra("obj", 1);
            fragment.getActivity().sendBroadcast(msg);

            // The bottom bar is shown after AppConstants.DELAY_DURATION rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragment.getBottomPop() != null) {
                        fragment.getBottomPop().bindListeners();
                        fragment.getBottomPop().show();
                    }
                }
            }, AppConstants.DELAY_DURATION);
            // The edit actions run only when the grid is not already in edit mode, so a repeated
            // long press does not run them again.
            if (fragment.getGridAdapter() != null && !fragment.getGridAdapter().getEditMode()) {
                fragment.runEditAction(1,-1);
                fragment.runGroupEditAction(1,position);
            }
            fragment.refreshShelf();

        }

        @Override
        public void onPageSelected(int position, int increase, int finger) {
        }

        @Override
        public void onVisibilityChange(boolean isVisble, int drag) {
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onViewClick(int selected_index, int which, View view) {

        }
    };

    /**
     * Called when a dragged book leaves the panel. Only what == 2 is handled, and the
     * groupPosition parameter here shadows the field.
     */
    private final ShelfGroupGridView.OnDragImgOutListener dragOutListener = new ShelfGroupGridView.OnDragImgOutListener() {

        @Override
        public void onDragOut(int what, int groupPosition, int currPosition, MotionEvent event) {
            if (controller.getBookView() != null && fragment.isVisible()) {
                controller.getBookView().reset();
            }

            switch (what) {
                case 2:
                    hidePanel();
                    if (getShelfAdapter() != null && getShelfAdapter().getItems() != null) {
                        BookGroup group = getShelfAdapter().getItems().get(groupPosition).getGroup();
                        if (group != null && group.getBooks() != null) {
                            // currPosition must be a valid index in the group's books. The shelf
                            // grid then finds the target group under the finger, offset by the
                            // status bar height.
                            BaseBook book = group.getBooks().get(currPosition);
                            int toGroup = controller.getPullToRefreshGrid().getGroupIndexAt((int) event.getX(),
                                    (int) event.getY(), DensityUtil.getStatusBarHeight((Context) activity));
                            // moveBookToGroup returns the new shelf list, which replaces the
                            // adapter data before dropToGroup is called with the target group.
                            ArrayList<ShelfInfo> shelfInfos = BookInfoMod.getInstance().moveBookToGroup(
                                    book, group.getId(), toGroup);

                            getShelfAdapter().updateData(shelfInfos);

                            controller.getPullToRefreshGrid().dropToGroup(event, toGroup);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * initActivity and setController must have run first: activity supplies findViewById, and
     * controller supplies the drag layer in setupListeners. The views are looked up by id in the
     * activity's layout.
     */
    public void initViews(int groupPosition) {
        this.groupPosition = groupPosition;
        groupContainer = (RelativeLayout) activity.findViewById(2131625388);
        listLayout = (LinearLayout) activity.findViewById(2131625064);
        gridView = (ShelfGroupGridView) activity.findViewById(2131625067);
        editorView = activity.findViewById(2131624643);
        titleView = (TextView) activity.findViewById(2131625063);
        nameEditText = (EditText) activity.findViewById(2131625065);
        confirmButton = (Button) activity.findViewById(2131625066);
        // The confirm button shares closeTouchListener with the title, so both follow the same
        // commit-then-close rule.
        confirmButton.setOnTouchListener(closeTouchListener);

        setupListeners();

        refreshGroup(groupPosition);
    }

    private void setupListeners() {
        gridView.setShelfEditorListener(editorListener);
        // The drag layer is given this grid so it can pass drags to it.
        controller.getDragLayer().setShelfGroupGridView(gridView);
        gridView.setOnDragImgOutListener(dragOutListener);


        // A new adapter is built on each call; it sends cell clicks, long presses and book updates
        // to the listeners above.
        adapter = new ShelfGridAdapter(activity, fragment.getHandler(), gridView);
        adapter.setLongClickListener(itemLongClickListener);
        adapter.setClickListener(itemClickListener);
        adapter.setSelectionListener(booksChangeListener);
        gridView.setAdapter(adapter);


        nameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Captures the collapsed width before any expansion changes it.
                if (firstTouch) {
                    originalWidth = nameEditText.getWidth();
                    firstTouch = false;
                }

                maxWidth = ((ViewGroup) nameEditText.getParent()).getWidth();
                if (!isEditing) {
                    expandEditor();
                    isEditing = true;
                }

                // Returns false so the EditText still handles the touch for focus and cursor.
                return false;
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text over 10 characters is cut to the first 10, and the cursor is put at the
                // end; for example, a 14-character paste keeps 10. The setText call runs this
                // method again, but the length is then 10, so nothing more happens.
                if (null != nameEditText && !StringUtils.isEmpty(nameEditText.getText().toString())) {
                    if (nameEditText.getText().length() > 10) {
                        String substr = nameEditText.getText().toString().substring(0, 10);
                        nameEditText.setText(substr);
                        nameEditText.setSelection(substr.length());
                        ToastUtil.showShort("最多输入10个字哦~");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the collapsed width fitted to the current text, so collapseEditor shrinks
                // the field to the new text rather than to the old width.
                originalWidth = measureTextWidth();
            }
        });

        nameEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return false;
            }
        });

        // A drop inside the grid only ends the drag.
        gridView.setOnDropListener(new ShelfGroupGridView.OnDropListener() {
            @Override
            public void onDrop() {
                gridView.stopDrag();
            }
        });
        titleView.setOnTouchListener(closeTouchListener);

        initSpring();
    }

    private void initSpring() {
        translationStart = activity.getResources().getDimensionPixelSize(2131231037);

        // The spring starts and ends at 1, and the listener is added after the value is set, so
        // the list does not move until showPanel sets the end value to 0.
        SpringSystem springSystem = SpringSystem.create();

        spring = springSystem.createSpring();

        TranslateSpringListener listener = new TranslateSpringListener();
        spring.setCurrentValue(1).setEndValue(1).addListener(listener);
    }

    /**
     * Shows the group at position. It copies the shelf's edit mode into select mode, clears each
     * book's select flag, fills the name field and hands the books to the adapter. The item lookup
     * below assumes the fragment's adapter exists and position is in range.
     */
    private void refreshGroup(int position) {
        gridView.setCurretGroupPosition(position);
        if (getShelfAdapter() != null) {
            if (getShelfAdapter().getEditMode()) {
                adapter.setSelectMode(true);
            } else {
                adapter.setSelectMode(false);
            }
        }

        adapter.setGroupIndex(position);
        List<BaseBook> books = null;
        if (getShelfAdapter().getItems() != null && getShelfAdapter().getItems().get(position) != null
                && getShelfAdapter().getItems().get(position).getGroup() != null) {
            books = getShelfAdapter().getItems()
                    .get(position).getGroup().getBooks();
            // Selection left over from an earlier visit is cleared, so the grid opens with nothing
            // selected.
            if (books != null && books.size() > 0) {

                for (int i = 0; i < books.size(); i++) {
                    BaseBook book = books.get(i);
                    if (book.isSelect()) {
                        book.setSelect(false);
                    }

                }
            }

            if (getShelfAdapter().getItems().get(position).getGroup()
                    .getName() != null) {
                // Setting the name fires the TextWatcher, so a name longer than 10 characters is
                // cut and originalWidth is recalculated.
                nameEditText.setText(getShelfAdapter().getItems()
                        .get(position).getGroup().getName());
            }
        }
        // books stays null when the group is missing, and the adapter then receives null.
        adapter.setBooks(books);
    }

    /**
     * Width that fits the current text: the text measured at the field's text size, plus left and
     * right padding. For example, 120 px of text with 16 px padding on each side gives 152.
     */
    private int measureTextWidth() {
        Paint rect = new Paint();
        rect.setTextSize(nameEditText.getTextSize());
        int width = TextLayoutUtils.measureTextWidth(rect, nameEditText.getText().toString())
                + nameEditText.getPaddingLeft() + nameEditText.getPaddingRight();
        return width;
    }

    /**
     * Widens the field from originalWidth to maxWidth over 200 ms. Only when that ends does the
     * confirm button fade in over 150 ms and the cursor appear at the end of the text.
     */
    private void expandEditor() {
        ObjectAnimator animWidth = ObjectAnimator.ofInt(nameEditText, "width", new int[]{originalWidth,
                maxWidth});
        animWidth.setInterpolator(new LinearInterpolator());
        animWidth.setDuration(200);
        animWidth.start();
        animWidth.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                nameEditText.setGravity(Gravity.LEFT);
                nameEditText.setGravity(Gravity.CENTER_VERTICAL);

                confirmButton.setVisibility(View.VISIBLE);
                ObjectAnimator animFadeIn = ObjectAnimator.ofFloat(confirmButton, "alpha",
                        new float[]{0, 1});
                animFadeIn.setInterpolator(new LinearInterpolator());
                animFadeIn.setDuration(150);
                animFadeIn.start();
                nameEditText.setCursorVisible(true);
                nameEditText.setSelection(nameEditText.getText().length());
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

        });
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    /**
     * The reverse of expandEditor: the button fades out while the field shrinks from maxWidth back
     * to originalWidth, both over 200 ms. At the end the text is centered and the cursor hidden.
     * Callers clear isEditing themselves.
     */
    public void collapseEditor() {
        ObjectAnimator animFadeOut = ObjectAnimator.ofFloat(confirmButton, "alpha",
                new float[]{1, 0});
        animFadeOut.setInterpolator(new LinearInterpolator());
        animFadeOut.setDuration(200);
        animFadeOut.start();
        ObjectAnimator animWidth = ObjectAnimator.ofInt(nameEditText, "width", new int[]{
                maxWidth, originalWidth});
        animWidth.setInterpolator(new LinearInterpolator());
        animWidth.setDuration(200);
        animWidth.start();
        animWidth.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                nameEditText.setGravity(Gravity.CENTER);
                nameEditText.setCursorVisible(false);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Closes the panel. On Honeycomb and above the spring goes to 1, sliding the list from
     * translationStart to the 450dp translationEnd; below Honeycomb a view animation runs and the
     * confirm button is hidden.
     */
    public void hidePanel() {
        isEditing = false;
        fragment.setSelectedIndex(0);
        fragment.getHandler().sendMessage(Message.obtain(fragment.getHandler(), 2015030617));
        // Set before the spring moves, because onSpringUpdate reads translationEnd on every frame.
        translationEnd = DensityUtil.dipToPx(activity, 450);
        if (getShelfAdapter() != null) {
            if (!getShelfAdapter().getEditMode()) {

            }
        }
        if (activity != null && titleView != null) {
            Animation transAnim = AnimationUtils.loadAnimation(activity, 2130968617);
            titleView.startAnimation(transAnim);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                if (spring != null) {
                    spring.setEndValue(1);
                }
            } else {
                if (listLayout != null) {
                    Animation rotateAnim = AnimationUtils.loadAnimation(activity, 2130968586);
                    confirmButton.setVisibility(View.GONE);
                    listLayout.startAnimation(rotateAnim);
                }
            }
        }
        // The container is hidden only after DELAY_DURATION, leaving time for the slide-out.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (groupContainer != null && groupContainer.getVisibility() == View.VISIBLE) {
                    groupContainer.setVisibility(View.GONE);
                }
            }
        }, AppConstants.DELAY_DURATION);
        // Pull-to-refresh on the shelf stays off while the panel is open and is turned back on
        // here.
        controller.getPullToRefreshGrid().refreshEnabled = true;
    }

    /**
     * Writes the edited name to the group. It returns false only when GroupMod reports the name as
     * already taken. In every other case it returns true, including when the field or adapter is
     * missing, when groupPosition is out of range and when the name is saved.
     */
    public boolean commitName() {
        if (nameEditText != null) {

            // An emptied field gets back the name saved by showPanel, and that name is what is
            // compared and saved below.
            if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                nameEditText.setText(savedGroupName);
            }
            CommonMethod.reportEvent(this.activity, "分组_名称修改");
            if (getShelfAdapter() != null && getShelfAdapter().getItems() != null
                    && getShelfAdapter().getItems().size() > 0 && groupPosition != -1
                    && groupPosition < getShelfAdapter().getItems().size()) {

                ShelfInfo info = getShelfAdapter().getItems().get(groupPosition);
                if (info != null && info.getGroup() != null) {
                    // An unchanged name returns true without calling GroupMod.
                    if (info.getGroup().getName().equals(nameEditText.getText().toString())) {
                        return true;
                    } else {
                        if (GroupMod.getInstance().checkGroupExists(
                                nameEditText.getText().toString())) {
                            ToastUtil.show("分组名已经存在");
                            return false;
                        } else {
                            if (!nameEditText.getText().toString()
                                    .equals(info.getGroup().getName())) {

                                // updateGroup returns the new shelf list, which replaces the
                                // adapter's data.
                                getShelfAdapter().updateData(GroupMod.getInstance()
                                        .updateGroup(groupPosition,
                                                nameEditText.getText().toString()));
                            }
                        }
                    }
                }
            }

            return true;
        }
        return true;
    }

    /**
     * Opens the panel: translationEnd becomes 300dp and the spring goes to 0, so the list moves
     * from its value-1 position toward translationStart. For example, with translationStart at 100
     * px and translationEnd at 900 px, a spring value of 0.5 puts the list at 500 px.
     */
    public void showPanel() {
        SlidingMenuState.canScroll = false;

        fragment.setSelectedIndex(1);
        fragment.getHandler().sendMessage(Message.obtain(fragment.getHandler(), 2015042316));
        translationEnd = DensityUtil.dipToPx(activity, 300);
        if (editorView != null && activity != null && titleView != null && groupContainer != null) {

            Animation transAnim = AnimationUtils.loadAnimation(activity, 2130968618);
            titleView.startAnimation(transAnim);
            // The field starts at the width of its text and widens only when touched.
            nameEditText.setWidth(measureTextWidth());
            confirmButton.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (spring != null) {
                    spring.setEndValue(0);
                    editorView.setVisibility(View.VISIBLE);
                }
            } else {
                if (listLayout != null) {
                    Animation rotateAnim = AnimationUtils.loadAnimation(activity, 2130968587);
                    listLayout.startAnimation(rotateAnim);
                    editorView.setVisibility(View.GONE);
                }
            }

            groupContainer.setVisibility(View.VISIBLE);
            if (nameEditText != null) {
                // Snapshot that commitName uses to restore an emptied name.
                savedGroupName = nameEditText.getText().toString();
            }
        }
        controller.getPullToRefreshGrid().refreshEnabled = false;
    }


    /**
     * Screen y of the list's top, or -1 when the list is missing or not visible.
     */
    public int getTopY() {
        int y = -1;
        if (listLayout != null) {
            if (listLayout.getVisibility() == View.VISIBLE) {
                int[] location = new int[2];
                listLayout.getLocationOnScreen(location);
                y = location[1];
            }
        }
        return y;
    }

    /**
     * Counts the items in this panel's grid adapter; returns 0 before initViews or when the
     * adapter has no items.
     */
    public int getGroupCount() {

        if (adapter != null) {
            if (adapter.getItems() != null) {
                return adapter.getItems().size();
            }
        }
        return 0;
    }

    /**
     * Read from the fragment on each call and may be null, so most callers check it first.
     */
    private ShelfAdapter getShelfAdapter() {
        return this.fragment.getGridAdapter();
    }

    /**
     * Action 0 toggles, 1 selects and 2 clears the selection; edit mode is set first for every
     * action, including unknown ones.
     */
    public void dispatchAction(int action, boolean isSet, int groupPosition) {
        if (adapter != null) {
            adapter.setSelectMode(isSet);
            switch (action) {
                case 0:
                    adapter.toggleSelection(groupPosition);
                    break;
                case 1:
                    adapter.selectItem(groupPosition);
                    break;
                case 2:
                    adapter.clearSelection();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the list on each spring frame. setTranslationY needs API 11, which is why the panel
     * methods drive the spring only on Honeycomb and above.
     */
    private final class TranslateSpringListener implements SpringListener {
        @SuppressLint("NewApi")
        @Override
        public void onSpringUpdate(Spring spring) {
            float value = (float) spring.getCurrentValue();
            // Maps the spring value linearly from translationStart (0) to translationEnd (1)
            float mappedValue = value * (translationEnd - translationStart) + translationStart;
            if (listLayout != null) {
                listLayout.setTranslationY(mappedValue);
            }
        }

        @Override
        public void onSpringAtRest(Spring spring) {
        }

        @Override
        public void onSpringActivate(Spring spring) {
        }

        @Override
        public void onSpringEndStateChange(Spring spring) {
        }
    }

    public ShelfGridAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only stores the index; the grid reloads only when refreshGroup runs, and initViews is its
     * one caller.
     */
    public void setGroupPosition(int position) {
        this.groupPosition = position;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public RelativeLayout getGroupContainer() {
        return groupContainer;
    }
}
