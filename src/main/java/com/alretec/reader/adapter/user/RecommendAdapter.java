/*
 * Feeds a RecyclerView of recommended books, choosing a row layout and holder from each BookItem's
 * type and filling that row from the item. Changes to the list are announced through a second
 * adapter given by setAdapter rather than through this object, so setAdapter must come before
 * setItems, appendItems or prependItems. Row and cover clicks reach onClick, which reads the link
 * and book id stored as view tags and passes them to the OnBookClickListener. The cover-list row
 * passes its list link and title instead, and the free-book row calls CommonMethod.reportEvent
 * before notifying the listener.
 */
package com.alretec.reader.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.entities.RecommendEntity.BookItem;
import com.alretec.reader.entities.RecommendEntity.More;
import com.alretec.reader.entities.RecommendEntity.MultiRecommend;
import com.alretec.reader.entities.RecommendEntity.TodayFree;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.views.Base2345ImageView;

import java.util.ArrayList;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context                      context;
    /**
     * Receives every change notification from setItems, appendItems and prependItems in place of
     * this adapter; it stays null until setAdapter is called.
     */
    private RecyclerView.Adapter         adapter;
    /**
     * Null until setItems runs; until then getItemCount reports 0 and getItemViewType falls back
     * to type 0.
     */
    private ArrayList<BookItem>          items;
    /**
     * May stay null; every click path checks it before calling, so clicks are then ignored apart
     * from the events reported in the free-book row.
     */
    private RecommendAdapter.OnBookClickListener listener;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setOnBookClickListener(RecommendAdapter.OnBookClickListener listener){
        this.listener = listener;
    }

    /**
     * 数据加载
     */
    public void setItems(ArrayList<BookItem> newItems) {
        // Keeps the caller's list itself, so later appendItems and prependItems also change that
        // list; adapter must already be set, or this call throws NullPointerException.
        this.items = newItems;
        adapter.notifyDataSetChanged();
    }

    public void appendItems(ArrayList<BookItem> items) {
        // Requires setItems to have stored a non-null list first, since this adds to that list in
        // place.
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void prependItems(ArrayList<BookItem> items) {
        // Also requires a list from setItems; the new items are inserted ahead of every existing
        // one.
        this.items.addAll(0, items);
        adapter.notifyItemRangeInserted(1, items.size());
    }

    /**
     * 获取item数量
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 视图类型
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Types map to layouts as follows: 0 and 2 to the single-book row, 1 to the ad row, 3 to
        // the cover strip and 4 to the free-book row. Any other type matches no case, and null is
        // returned.
        switch (viewType) {
            case 0:
            case 2:
                View singleBook = LayoutInflater.from(context).inflate(2130903140, parent, false);
                viewHolder = new VHSingleBook(singleBook);
                break;
            case 1:
                View adLayout = LayoutInflater.from(context).inflate(2130903363, parent, false);
                viewHolder = new VHAd(adLayout);
                break;
            case 3:
                View moreBook = LayoutInflater.from(context).inflate(2130903366, parent, false);
                viewHolder = new VHMultiBook(moreBook);
                break;
            case 4:
                View todayFreeBook = LayoutInflater.from(context).inflate(2130903370, parent, false);
                viewHolder = new VHTodayFreeBook(todayFreeBook);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(items == null || items.size() == 0 || holder == null){
            return;
        }
        BookItem bookItem = getItem(position);
        // A null item at this position is skipped, which leaves a recycled row showing whatever it
        // was last bound to.
        if(bookItem == null){
            return;
        }
        if(holder instanceof VHSingleBook){
           bindSingleBook((VHSingleBook)holder, bookItem);
            // onClick reads back these link and id tags, so both must be a String or null for its
            // casts to succeed.
            holder.itemView.setTag(R.id.view_tag_book_link, bookItem.getLink());
            holder.itemView.setTag(R.id.view_tag_book_id,   bookItem.getId());
            holder.itemView.setOnClickListener(this);
        }else if(holder instanceof VHAd){
            ((VHAd) holder).banner.setImageURI(bookItem.getImage_link());
            ((VHAd) holder).title.setText(bookItem.getTitle());
            ((VHAd) holder).desc.setText(bookItem.getDesc());
            // Ad rows are tagged with a link only, so onClick reports a null book id for them.
            holder.itemView.setTag(R.id.view_tag_book_link, bookItem.getLink());
            holder.itemView.setOnClickListener(this);
        }else if(holder instanceof VHMultiBook){
            bindMultiBook((VHMultiBook)holder, bookItem);
            // The anonymous listener below captures these values at bind time, and each bind
            // replaces it with a new listener.
            final More more = bookItem.getMore();
            final String listTitle = bookItem.getTitle();
            // the row opens its whole book list, named by the row's title
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null && more != null){
                        listener.onBookClick(more.getLink(), null, listTitle);
                    }
                }
            });
        }else if(holder instanceof VHTodayFreeBook){

            bindTodayFreeBook((VHTodayFreeBook) holder,bookItem);

        }
    }


    /**
     * 单个视图
     */
    private void bindSingleBook(VHSingleBook vh, BookItem bookItem){
        vh.icon.setImageURI(bookItem.getImage_link());
        vh.title.setText(bookItem.getTitle());
        String comment = bookItem.getComment();
        // The comment is flattened to one line by dropping newlines and trimming; an empty or null
        // comment clears the view so that a recycled row shows no old text.
        if(!TextUtils.isEmpty(comment)) {
            comment = comment.replace("\n", "");
            comment = comment.replace("", "");
            comment = comment.trim();
            vh.comment.setText(comment);
        }else{
            vh.comment.setText("");
        }

        String author = bookItem.getAuthor();
        // A missing author falls back to a string resource; an author longer than 10 characters is
        // cut to its first 10 plus "..", so a 14-character name shows as 12 characters.
        if(TextUtils.isEmpty(author)){
            author = context.getResources().getString(2131165533);
        }else{
            if(author.length() > 10){
                author = author.substring(0, 10)+"..";
            }
        }
        vh.author.setText(author);
        // Concatenating with "" turns the value into text; an int passed to setText would be read
        // as a resource id instead.
        String wordCount = bookItem.getWord()+"";
        vh.word.setText(wordCount);
        // Badge precedence is type 2 first, then vip equal to 0, then over equal to 1, otherwise
        // the badge is hidden; for example, a type 0 book with vip 0 and over 1 shows the vip
        // badge. The null checks come before each comparison so that unboxing a null Integer
        // cannot throw.
        if(bookItem.getType() == 2){
            vh.status.setVisibility(View.VISIBLE);
            vh.status.setImageURI(2130837820);
        }else{
            if(bookItem.getVip()!= null && bookItem.getVip() == 0){
                vh.status.setVisibility(View.VISIBLE);
                vh.status.setImageURI(2130837816);
            }else{
                if(bookItem.getOver()!= null && bookItem.getOver() == 1){
                    vh.status.setVisibility(View.VISIBLE);
                    vh.status.setImageURI(2130837814);
                }else{
                    vh.status.setVisibility(View.GONE);
                }
            }
        }
        String bookTagClassify [] = null;
        String tag = bookItem.getPtags();
        if(!TextUtils.isEmpty(tag)){
            bookTagClassify = tag.split(",");
        }
        // Tags come from a comma-separated string; split drops trailing empty strings, so ","
        // yields zero parts and reaches the final branch, which hides both views.
        if(TextUtils.isEmpty(tag) || (bookTagClassify == null)){
            vh.tag_one.setVisibility(View.GONE);
            vh.tag_two.setVisibility(View.GONE);
        }else{
            int tagCount = bookTagClassify.length;
            // The padding is the DensityUtil result for 3.0 and 1.0, applied left, right and
            // bottom, with zero top.
            int padLeft = DensityUtil.dpToPx(context, 3.0F);
            int padTop = DensityUtil.dpToPx(context, 1.0F);
            // A single tag goes into tag_two, not tag_one, using the first tag's background and
            // color while tag_one is hidden.
            if(tagCount == 1){
                vh.tag_one.setVisibility(View.GONE);
                vh.tag_two.setVisibility(View.VISIBLE);
                vh.tag_two.setText(bookTagClassify[0]);
                vh.tag_two.setBackgroundResource(2130838177);
                vh.tag_two.setTextColor(context.getResources().getColor(2131492992));
                vh.tag_two.setPadding(padLeft, 0, padLeft, padTop);
            }else if(tagCount > 1){
                vh.tag_one.setVisibility(View.VISIBLE);
                vh.tag_two.setVisibility(View.VISIBLE);
                vh.tag_one.setText(bookTagClassify[0]);
                vh.tag_two.setText(bookTagClassify[1]);
                vh.tag_one.setBackgroundResource(2130838177);
                vh.tag_one.setTextColor(context.getResources().getColor(2131492992));
                vh.tag_two.setBackgroundResource(2130838178);
                vh.tag_two.setTextColor(context.getResources().getColor(2131492993));
                vh.tag_one.setPadding(padLeft, 0, padLeft, padTop);
                vh.tag_two.setPadding(padLeft, 0, padLeft, padTop);
            }else{
                vh.tag_one.setVisibility(View.GONE);
                vh.tag_two.setVisibility(View.GONE);
            }
        }
    }

    /**
     * multibook---书单推荐
     */
    private void bindMultiBook(VHMultiBook vh, BookItem bookItem){
        vh.title.setText(bookItem.getTitle());
        vh.desc.setText(bookItem.getDesc());
        More more = bookItem.getMore();
        // When more is null, the see-more view keeps the visibility left by this holder's previous
        // bind.
        if(more != null){
            if(TextUtils.isEmpty(more.getLink())){
                vh.more.setVisibility(View.GONE);
            }else{
                vh.more.setVisibility(View.VISIBLE);
            }
        }
        ArrayList<MultiRecommend> multiRecommends = bookItem.getBooks();
        // Without a book list the covers are left as the last bind set them.
        if(multiRecommends == null){
            return;
        }
        int recommendSize = multiRecommends.size();
        // Four slots match the four cover views; with two recommendations, slots 0 and 1 show
        // covers and slots 2 and 3 turn INVISIBLE, so the strip keeps its spacing.
        for(int i = 0; i<=3; i++){
            MultiRecommend one = i < recommendSize ? multiRecommends.get(i) : null;
            if(one == null){
                vh.image[i].setVisibility(View.INVISIBLE);
                continue;
            }
            vh.image[i].setVisibility(View.VISIBLE);
            vh.image[i].setImageURI(one.getImage());
            // Each cover is tagged with its own recommendation's link but with the row's id, and
            // onClick reports that pair.
            vh.image[i].setTag(R.id.view_tag_book_link, one.getLink());
            vh.image[i].setTag(R.id.view_tag_book_id, bookItem.getId());
            vh.image[i].setOnClickListener(this);
        }
    }

    private void bindTodayFreeBook(VHTodayFreeBook vh, BookItem bookItem){

        // An empty title leaves whatever title the recycled view already shows.
        if (!TextUtils.isEmpty(bookItem.getTitle())){

            vh.mTVTitle.setText(bookItem.getTitle());

        }

        More more = bookItem.getMore();

        // A missing more hides the see-more view. A present one shows the view only if it has a
        // link, and in either case the whole row is then wired to onClick.
        if(more != null){
            if (!TextUtils.isEmpty(more.getTitle())){

                vh.mTVMore.setText("");

            }
            if(TextUtils.isEmpty(more.getLink())){
                vh.mTVMore.setVisibility(View.GONE);
            }else{
                vh.mTVMore.setVisibility(View.VISIBLE);
                // The listener reads the link back from this tag rather than capturing it, and it
                // reports the event before checking listener.
                vh.mTVMore.setTag(R.id.view_tag_book_link, more.getLink());
                vh.mTVMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommonMethod.reportEvent(context,"free_jingxuanseemore");
                        if(listener != null){
                            String url = (String)v.getTag(R.id.view_tag_book_link);
                            String id = (String)v.getTag(R.id.view_tag_book_id);
                            listener.onBookClick(url, id, null);
                        }

                    }
                });
            }
            vh.itemView.setOnClickListener(this);
        }else{
            vh.mTVMore.setVisibility(View.GONE);
        }

        // An empty or null list returns before the three slots are touched, so they keep their
        // previous contents.
        ArrayList<TodayFree> todayFrees = bookItem.getList();
        if (todayFrees == null||todayFrees.isEmpty()){

            return;

        }else {

            int count = todayFrees.size();

            // Three slots match the three book columns; slots beyond the list size turn INVISIBLE.
            for (int i=0;i<=2 ; i++){

                TodayFree todayFree = i<count ? todayFrees.get(i) : null;

                if (todayFree == null){

                    vh.linearLayouts[i].setVisibility(View.INVISIBLE);
                    continue;
                }
                vh.linearLayouts[i].setVisibility(View.VISIBLE);

                String tagStr = todayFree.getPtag();
                String bookTagClassify[] =null;
                if (!TextUtils.isEmpty(tagStr)){
                    bookTagClassify = tagStr.split(",");

                }

                vh.imageViews[i].setImageURI(todayFree.getImage_link());
                // Converted to text for the same reason as the word count: an int passed to
                // setText would be taken as a resource id.
                vh.mTVReadingBookNum[i].setText(todayFree.getRead_now()+"");
                vh.mTVBookName[i].setText(todayFree.getTitle());

                // each book owns two tag views: [i+i] and [i+i+1]
                if (bookTagClassify !=null){
                    // One part fills the left view and hides the right one; a string such as ","
                    // splits to zero parts, matches neither branch and leaves both views as they
                    // were.
                    if (bookTagClassify.length==1){
                        vh.mTVBookTag[i+i].setVisibility(View.VISIBLE);
                        vh.mTVBookTag[i+i].setText(bookTagClassify[0]);
                        vh.mTVBookTag[i+i+1].setVisibility(View.GONE);
                    }else if (bookTagClassify.length==2 || bookTagClassify.length>2){

                        vh.mTVBookTag[i+i].setVisibility(View.VISIBLE);
                        if (bookTagClassify[0].length()>2){

                            vh.mTVBookTag[i+i].setText(bookTagClassify[0].substring(0,2));

                        }else {

                            vh.mTVBookTag[i+i].setText(bookTagClassify[0]);

                        }

                        vh.mTVBookTag[i+i+1].setVisibility(View.VISIBLE);
                        if (bookTagClassify[1].length()>2){

                            vh.mTVBookTag[i+i+1].setText(bookTagClassify[1].substring(0,2));

                        }else {

                            vh.mTVBookTag[i+i+1].setText(bookTagClassify[1]);

                        }

                    }
                }else {

                    vh.mTVBookTag[i+i].setVisibility(View.GONE);
                    vh.mTVBookTag[i+i+1].setVisibility(View.GONE);
                }
                // The link is cleared and the id is stored as a String, so a click reports a null
                // url with the book id; the String form is needed because the listener casts the
                // tag to String.
                vh.imageViews[i].setTag(R.id.view_tag_book_link, null);
                vh.imageViews[i].setTag(R.id.view_tag_book_id, String.valueOf(todayFree.getId()));
                vh.imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommonMethod.reportEvent(context,"free_jingxuanbook");
                        if(listener != null){
                            String url = (String)v.getTag(R.id.view_tag_book_link);
                            String id = (String)v.getTag(R.id.view_tag_book_id);
                            listener.onBookClick(url, id, null);
                        }



                    }
                });

            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type as the view type, falling back to 0, the single-book layout,
        // when there is no list or the item is null.
        if(items != null){
            BookItem book = getItem(position);
            if(book != null){
                return book.getType();
            }
        }
        return 0;
    }

    private BookItem getItem(int position){
        // A position outside the list throws IndexOutOfBoundsException from ArrayList.get; only a
        // missing list yields null.
        return items != null ? items.get(position) : null;
    }

    @Override
    public void onClick(View v) {
        // Shared by single-book rows, ad rows, cover images and the free-book row; the title
        // argument is always null here.
        if(listener != null){
            String url = (String)v.getTag(R.id.view_tag_book_link);
            String id = (String)v.getTag(R.id.view_tag_book_id);
            listener.onBookClick(url, id, null);
        }
    }

    /**
     * Receives a link, a book id and a list title, any of which may be null depending on which
     * view was clicked.
     */
    public interface OnBookClickListener{
        void onBookClick(String url, String bookId, String title);
    }

    /**
     * Used for view types 0 and 2; in the constructor, ButterKnife.bind fills the annotated fields
     * from itemView.
     */
    class VHSingleBook extends RecyclerView.ViewHolder{

        @BindView(R.id.item_book_icon)
        Base2345ImageView icon;
        @BindView(R.id.item_book_title)
        TextView title;
        @BindView(R.id.item_book_comment)
        TextView comment;
        @BindView(R.id.item_book_author)
        TextView author;
        @BindView(R.id.item_book_word)
        TextView word;
        @BindView(R.id.item_book_tag_one)
        TextView tag_one;
        @BindView(R.id.item_book_tag_two)
        TextView tag_two;

        @BindView(R.id.item_book_status)
        Base2345ImageView status;

        public VHSingleBook(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Holder for type 1 rows; ButterKnife.bind fills its three views, and onBindViewHolder reads
     * them.
     */
    class VHAd extends RecyclerView.ViewHolder{ // one-to-one

        @BindView(R.id.item_book_title)
        TextView title;
        @BindView(R.id.item_book_desc)
        TextView desc;
        @BindView(R.id.item_book_ad_banner)
        Base2345ImageView banner;

        public VHAd(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for type 3 rows; image must hold four views because bindMultiBook indexes it from 0
     * to 3.
     */
    class VHMultiBook extends RecyclerView.ViewHolder{ // one-to-many

        @BindView(R.id.item_book_title)
        TextView title;
        @BindView(R.id.item_book_desc)
        TextView desc;
        @BindView(R.id.item_book_see_more)
        TextView more;

        /**
         * image[0] - cover
         */
        @BindViews({R.id.item_book_more_cover0, R.id.item_book_more_cover2,
                R.id.item_book_more_cover4, R.id.item_book_more_cover6})
        Base2345ImageView[] image = new Base2345ImageView[4];
        public VHMultiBook(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for type 4 rows; each array is indexed by book column 0 to 2, except mTVBookTag,
     * which holds two tags per column.
     */
    class VHTodayFreeBook extends RecyclerView.ViewHolder{

        @BindView(R.id.item_today_free_tv_title)
        TextView mTVTitle;

        @BindView(R.id.item_today_free_tv_more)
        TextView mTVMore;

        @BindViews({R.id.linear_one,R.id.linear_two,R.id.linear_three})
        LinearLayout linearLayouts[] = new LinearLayout[3];

        @BindViews({R.id.item_today_free_image_one,R.id.item_today_free_image_two,R.id.item_today_free_image_three})
        Base2345ImageView imageViews[] = new Base2345ImageView[3];

        @BindViews({R.id.item_today_free_tv_reading_num_one,R.id.item_today_free_tv_reading_num_two,R.id.item_today_free_tv_reading_num_three})
        TextView mTVReadingBookNum[] = new TextView[3];

        @BindViews({R.id.item_today_free_tv_book_name_one,R.id.item_today_free_tv_book_name_two,R.id.item_today_free_tv_book_name_three})
        TextView mTVBookName[] = new TextView[3];

        /**
         * Ordered left then right for book one, then book two, then book three, so column i uses
         * indices 2i and 2i+1.
         */
        @BindViews({R.id.item_today_free_tv_book_tag_one_left,R.id.item_today_free_tv_book_tag_one_right,
                R.id.item_today_free_tv_book_tag_two_left,R.id.item_today_free_tv_book_tag_two_right,
                R.id.item_today_free_tv_book_tag_three_left,R.id.item_today_free_tv_book_tag_three_right})
        TextView mTVBookTag[]= new TextView[6];


        public VHTodayFreeBook(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
