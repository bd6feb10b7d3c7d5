// Small working replacement for the app's PickerView fork (com.bigkoo.pickerview, not served by any registry):
// option wheels shown as selectable lists in a bottom dialog, with only the members the app calls.
package com.bigkoo.pickerview.adapter;

import java.lang.reflect.Method;
import java.util.List;

public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : null;
    }

    /** Text shown for an item: the string itself, or its getPickerViewText(). */
    public String getItemText(int index) {
        Object item = getItem(index);
        if (item == null) {
            return "";
        }
        if (item instanceof String) {
            return (String) item;
        }
        try {
            Method m = item.getClass().getMethod("getPickerViewText");
            Object text = m.invoke(item);
            return text == null ? "" : text.toString();
        } catch (Exception e) {
            return item.toString();
        }
    }
}
