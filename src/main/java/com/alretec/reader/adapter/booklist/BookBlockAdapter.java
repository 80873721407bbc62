/*
 * Shows a vertical list of book blocks, each row holding a colored icon, a title and its own
 * nested list of books. Blocks come in through setBlocks or appendBlocks, and binding a row hands
 * that block's book list to the row's own CommonBookAdapter. Every nested adapter reports clicks
 * back to this adapter, which passes the book id on to the single BlockClickListener set through
 * setListener.
 */
package com.alretec.reader.adapter.booklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.entities.response.BookBlockResponse;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;

public class BookBlockAdapter extends RecyclerView.Adapter implements CommonBookAdapter.BookClickListener {

    private Context context;
    /**
     * Null until setBlocks or appendBlocks runs, and getItemCount reports 0 meanwhile. setBlocks
     * stores the caller's list reference, so a later appendBlocks adds into that same list.
     */
    private ArrayList<BookBlockResponse.BookBlock> blocks;
    private BlockClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBlockViewHolder((BookBlockViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBlockViewHolder(parent, viewType);
    }

    public BookBlockAdapter(Context context) {
        this.context = context;
    }

    public void setBlocks(ArrayList<BookBlockResponse.BookBlock> blocks) {
        this.blocks = blocks;
        notifyDataSetChanged();
    }

    public void appendBlocks(ArrayList<BookBlockResponse.BookBlock> more) {
        // Lets appending work before any setBlocks call by starting from an empty list.
        if (this.blocks == null) {
            this.blocks = new ArrayList<>();
        }
        this.blocks.addAll(more);
        notifyDataSetChanged();
    }

    public void setListener(BlockClickListener listener) {
        this.listener = listener;
    }

    public BookBlockViewHolder createBlockViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2130903132, parent, false);
        return new BookBlockViewHolder(view);
    }

    public void bindBlockViewHolder(BookBlockViewHolder holder, int position) {
        // Positions past the end, or a null block, leave the reused row showing whatever it held
        // before.
        if (blocks != null && blocks.size() != 0 && holder != null) {
            if (position < blocks.size()) {
                BookBlockResponse.BookBlock block = blocks.get(position);
                if (block != null) {
                    holder.icon.setImageResource(colorToIconRes(block.getColor()));
                    holder.title.setText(block.getTitle());
                    // Each row owns one nested adapter created in its constructor, so rebinding a
                    // recycled row only swaps that adapter's items.
                    holder.bookAdapter.setItems(block.getList());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return blocks != null ? blocks.size() : 0;
    }

    class BookBlockViewHolder extends RecyclerView.ViewHolder {

        @BindView(2131624054)
        ImageView icon;

        @BindView(2131624055)
        TextView title;

        @BindView(2131624135)
        RecyclerView list;

        CommonBookAdapter bookAdapter;

        public BookBlockViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The nested adapter is wired once per holder: its list gets a divider, nested
            // scrolling is turned off for it, and its clicks go to the enclosing adapter's
            // onBookClick.
            bookAdapter = new CommonBookAdapter(context);
            list.addItemDecoration(new DividerDecoration(context, 1, 1));
            list.setAdapter(bookAdapter);
            list.setNestedScrollingEnabled(false);
            bookAdapter.setListener(BookBlockAdapter.this);
        }
    }

    // Icons in the order blue, red, orange, yellow, purple, brown, green; unknown colors use blue
    private int colorToIconRes(String color) {
        // Colors are matched case-sensitively against the literals, and equals is called on the
        // literal, so a null color or "Blue" both fall to index 0; "purple", for example, picks
        // index 4, the fifth entry.
        int[] iconRes = new int[]{2130838014, 2130838022, 2130838020,
                2130838023, 2130838021, 2130838015,
                2130838018};
        int index;
        if ("blue".equals(color)) {
            index = 0;
        } else if ("red".equals(color)) {
            index = 1;
        } else if ("orange".equals(color)) {
            index = 2;
        } else if ("yellow".equals(color)) {
            index = 3;
        } else if ("purple".equals(color)) {
            index = 4;
        } else if ("brown".equals(color)) {
            index = 5;
        } else if ("green".equals(color)) {
            index = 6;
        } else {
            index = 0;
        }
        return iconRes[index];
    }

    @Override
    public void onBookClick(int position, String id) {
        // The position within the nested list is dropped and the listener gets only the book id;
        // nothing happens until setListener has been called.
        if (listener != null) {
            listener.onBlockClick(id);
        }
    }

    public interface BlockClickListener {
        void onBlockClick(String id);
    }
}
