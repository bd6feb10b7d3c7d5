// Small working replacement for the app's PickerView fork (com.bigkoo.pickerview, not served by any registry):
// option wheels shown as selectable lists in a bottom dialog, with only the members the app calls.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

/**
 * PickerView's WheelView is a View drawn as a scrolling wheel, and it reports a pick when
 * scrolling stops; this stub is a ListView of centred text rows, where only a tap on a row moves
 * the selection and calls the listener.
 */
public class WheelView extends ListView {

    private ArrayWheelAdapter wheelAdapter;
    private int currentItem;
    private boolean cyclic;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentItem(position);
                onItemSelected();
            }
        });
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        this.wheelAdapter = adapter;
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return wheelAdapter == null ? 0 : wheelAdapter.getItemsCount();
            }

            @Override
            public Object getItem(int position) {
                return wheelAdapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setPadding(8, 24, 8, 24);
                text.setText(wheelAdapter.getItemText(position));
                text.setTextColor(position == currentItem ? Color.BLACK : Color.GRAY);
                return text;
            }
        });
        setCurrentItem(currentItem);
    }

    public ArrayWheelAdapter getWheelAdapter() {
        return wheelAdapter;
    }

    /** Kept for the callers; the list does not wrap around. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCurrentItem(int index) {
        int count = wheelAdapter == null ? 0 : wheelAdapter.getItemsCount();
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        if (count > 0) {
            setItemChecked(currentItem, true);
            setSelection(currentItem);
        }
        if (getAdapter() != null) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** Tells the listener which item is current now. */
    public void onItemSelected() {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(currentItem);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
