/*
 * Wraps another RecyclerView adapter so that its rows appear between a list of header views and a
 * list of footer views. The first footer is a load-more row inflated in the constructor. Positions
 * and view types are translated in both directions. Headers and footers take view types counted up
 * from fixed bases near Integer.MIN_VALUE, and each wrapped adapter class gets its own block of
 * types, so its types can be shifted back before the call is delegated. A data observer registered
 * on the wrapped adapter forwards its change events with positions moved past the headers, and
 * setFooter switches the load-more row between its loading, complete and blank states.
 */
package com.rentedex.cmp.ui.adapter.swiperefreshendless;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cmp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包装另一个Adapter，在其前后加入头部和尾部视图
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 视图类型区间：头部、尾部、被包装Adapter的类型依次排列
    private static final int FOOTERS_START = Integer.MIN_VALUE + 10;
    /**
     * Header i gets type HEADERS_START + i and footer j gets FOOTERS_START + j, and
     * onCreateViewHolder reverses these by subtraction.
     */
    private static final int HEADERS_START = Integer.MIN_VALUE;
    /**
     * Wrapped types start after the footer block, and each adapter class gets a block
     * ADAPTER_MAX_TYPES wide, handed out by putAdapterTypeOffset.
     */
    private static final int ITEMS_START = FOOTERS_START + 10;

    private static final int ADAPTER_MAX_TYPES = 100;
    private List<View> mHeaderViews;
    private List<View> mFooterViews;
    /**
     * Maps each wrapped adapter class to the base added to its view types; no entry is removed
     * here, so a class keeps its base when it is set again.
     */
    private Map<Class, Integer> mItemTypesOffset;

    private RecyclerView.Adapter mWrappedAdapter;

    private Context context;
    /**
     * Parent used to inflate the load-more footer; in state 2, setFooter copies its height onto
     * that footer.
     */
    private ViewGroup viewGroup;

    /**
     * Forwards each change of the wrapped adapter with positions shifted by the current header
     * count; for example, an insert at wrapped position 0 with two headers is reported at position
     * 2.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            int headerCount = getHeaderCount();
            notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
        }
    };

    /**
     * The load-more footer is added first so that it sits at index 0 of mFooterViews, which
     * setFooter relies on; setWrappedAdapter then assigns the type base and attaches the observer.
     */
    public HeaderViewRecyclerAdapter(Context context, ViewGroup viewGroup, RecyclerView.Adapter adapter) {
        this.context = context;
        this.viewGroup = viewGroup;
        mHeaderViews = new ArrayList<>();
        mFooterViews = new ArrayList<>();
        mItemTypesOffset = new HashMap<>();
        // Inflated against viewGroup to get layout params, but not attached to it because
        // attachToRoot is false.
        mFooterViews.add(LayoutInflater.from(this.context).inflate(R.layout.recyclerview_load_more, viewGroup, false));
        setWrappedAdapter(adapter);
    }

    /**
     * Reports the old rows as removed and the new rows as inserted, just after the headers; the
     * removal must be sent before setWrappedAdapter replaces the adapter whose count it reads.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mWrappedAdapter != null && mWrappedAdapter.getItemCount() > 0) {
            notifyItemRangeRemoved(getHeaderCount(), mWrappedAdapter.getItemCount());
        }
        setWrappedAdapter(adapter);
        notifyItemRangeInserted(getHeaderCount(), mWrappedAdapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            type = HEADERS_START + position;
        } else {
            int itemCount = mWrappedAdapter.getItemCount();
            if (position < (headerCount + itemCount)) {
                type = getAdapterTypeOffset() + mWrappedAdapter.getItemViewType(position - headerCount);
            } else {
                type = FOOTERS_START + position - headerCount - itemCount;
            }
        }
        return type;
    }

    /**
     * Decodes types in range order: below HEADERS_START + headerCount is a header, below
     * FOOTERS_START + footerCount is a footer, and anything else is wrapped; for example, type
     * MIN+23 with base MIN+20 becomes wrapped type 3.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < HEADERS_START + getHeaderCount()) {
            // Subtracting Integer.MIN_VALUE, which equals HEADERS_START, turns the type back into
            // the header index.
            return new StaticViewHolder(mHeaderViews.get(viewType - Integer.MIN_VALUE));
        } else if (viewType < (FOOTERS_START + getFooterCount())) {
            return new StaticViewHolder(mFooterViews.get(viewType - FOOTERS_START));
        }
        return mWrappedAdapter.onCreateViewHolder(parent, viewType - getAdapterTypeOffset());
    }

    /**
     * Only wrapped rows are bound, with the header count removed from the position; header and
     * footer holders show their views as they are.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = getHeaderCount();
        if (position >= headerCount && position < (headerCount + mWrappedAdapter.getItemCount())) {
            mWrappedAdapter.onBindViewHolder(holder, position - headerCount);
        }
    }

    /**
     * No notify call is made here; the item count and view types include the new view from the
     * next query on.
     */
    public void addHeaderView(View view){
        mHeaderViews.add(view);
    }

    /**
     * Footers added here come after the load-more footer, which keeps index 0.
     */
    public void addFooterView(View view){
        mFooterViews.add(view);
    }

    /**
     * 设置尾部显示，0:加载更多 1:加载完成 2:隐藏，其他:不显示正常菜单
     * @param type
     */
    public void setFooter(int type,String mesg) {
        // Resetting first stops the full-height blank state of type 2 from carrying over into the
        // other states.
        mFooterViews.get(0).setMinimumHeight(0);
        if (type == 0) {
            mFooterViews.get(0).findViewById(R.id.recyclerView_ll_loadmore).setVisibility(View.VISIBLE);
            mFooterViews.get(0).findViewById(R.id.recyclerView_ll_complete).setVisibility(View.GONE);
            // A null or empty message falls back to the default loading text; the complete branch
            // below does the same with its own default.
            if (mesg!=null&&!mesg.equals(""))
                ((TextView) mFooterViews.get(0).findViewById(R.id.recyclerView_tv_loadmore)).setText(mesg);
            else
                ((TextView) mFooterViews.get(0).findViewById(R.id.recyclerView_tv_loadmore)).setText(context.getString(R.string.loading));
        } else if (type == 1) {
            mFooterViews.get(0).findViewById(R.id.recyclerView_ll_loadmore).setVisibility(View.GONE);
            mFooterViews.get(0).findViewById(R.id.recyclerView_ll_complete).setVisibility(View.VISIBLE);
            if (mesg!=null&&!mesg.equals(""))
                ((TextView) mFooterViews.get(0).findViewById(R.id.recyclerView_tv_loadcomlete)).setText(mesg);
            else
                ((TextView) mFooterViews.get(0).findViewById(R.id.recyclerView_tv_loadcomlete)).setText(context.getString(R.string.no_more_data));
        } else if (type == 2) {
            try {
                // Stretches the footer to the parent's current height while both blocks are
                // hidden; any exception is printed and swallowed, which can leave the footer
                // partly updated.
                mFooterViews.get(0).setMinimumHeight(viewGroup.getHeight());
                mFooterViews.get(0).findViewById(R.id.recyclerView_ll_loadmore).setVisibility(View.GONE);
                mFooterViews.get(0).findViewById(R.id.recyclerView_ll_complete).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mFooterViews.get(0).findViewById(R.id.recyclerView_ll_loadmore).setVisibility(View.GONE);
            mFooterViews.get(0).findViewById(R.id.recyclerView_ll_complete).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Because the constructor adds the load-more footer, this count is at least one even when
        // there are no headers and no wrapped rows.
        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    public int getWrappedItemCount() {
        return mWrappedAdapter.getItemCount();
    }

    public int getHeaderCount() {
        return mHeaderViews.size();
    }

    public int getFooterCount() {
        return mFooterViews.size();
    }

    /**
     * Detaches the observer from the previous adapter so its later changes no longer reach this
     * one, assigns a type base the first time a class is seen, then attaches the observer to the
     * new adapter.
     */
    private void setWrappedAdapter(RecyclerView.Adapter adapter) {
        if (mWrappedAdapter != null) {
            mWrappedAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mWrappedAdapter = adapter;
        Class<?> adapterClass = mWrappedAdapter.getClass();
        if (!mItemTypesOffset.containsKey(adapterClass)) {
            putAdapterTypeOffset(adapterClass);
        }
        mWrappedAdapter.registerAdapterDataObserver(mDataObserver);
    }

    /**
     * Bases follow the order of first appearance: the first class gets ITEMS_START, the second
     * gets ITEMS_START + 100, and so on.
     */
    private void putAdapterTypeOffset(Class<?> adapterClass) {
        int size = mItemTypesOffset.size();
        mItemTypesOffset.put(adapterClass, ITEMS_START + size * ADAPTER_MAX_TYPES);
    }

    /**
     * The key is present because setWrappedAdapter puts it before any lookup can happen.
     */
    private int getAdapterTypeOffset() {
        return mItemTypesOffset.get(mWrappedAdapter.getClass());
    }

    /**
     * Holds header and footer views unchanged; onBindViewHolder does no binding for it.
     */
    private static class StaticViewHolder extends RecyclerView.ViewHolder {
        public StaticViewHolder(View itemView) {
            super(itemView);
        }
    }
}
