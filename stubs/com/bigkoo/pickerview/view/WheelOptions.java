// Small working replacement for the app's PickerView fork (com.bigkoo.pickerview, not served by any registry):
// option wheels shown as selectable lists in a bottom dialog, with only the members the app calls.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;

public class WheelOptions<T> {

    private final WheelView wv_option1;
    private final WheelView wv_option2;
    private final WheelView wv_option3;
    private ArrayList<ArrayList<T>> mOptions2Items;
    private ArrayList<ArrayList<ArrayList<T>>> mOptions3Items;
    private boolean linkage;
    private OnWhellSelectListener onWhellSelectListener;

    public WheelOptions(WheelView option1, WheelView option2, WheelView option3) {
        this.wv_option1 = option1;
        this.wv_option2 = option2;
        this.wv_option3 = option3;
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.linkage = linkage;
        this.mOptions2Items = options2Items;
        this.mOptions3Items = options3Items;
        wv_option1.setAdapter(new ArrayWheelAdapter<T>(options1Items));
        wv_option1.setCurrentItem(0);
        if (options2Items != null && options2Items.size() > 0) {
            wv_option2.setAdapter(new ArrayWheelAdapter<T>(options2Items.get(0)));
        }
        wv_option2.setCurrentItem(0);
        if (options3Items != null && options3Items.size() > 0 && options3Items.get(0).size() > 0) {
            wv_option3.setAdapter(new ArrayWheelAdapter<T>(options3Items.get(0).get(0)));
        } else {
            wv_option3.setVisibility(View.GONE);
        }
        wv_option3.setCurrentItem(0);
        if (options2Items == null) {
            wv_option2.setVisibility(View.GONE);
        }

        wv_option1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // In PickerView, a pick on the first wheel with linkage also reloads the third
                // wheel; here only the second wheel gets new items, so the third keeps its old
                // list until the second wheel is tapped.
                if (WheelOptions.this.linkage && mOptions2Items != null && index < mOptions2Items.size()) {
                    wv_option2.setAdapter(new ArrayWheelAdapter<T>(mOptions2Items.get(index)));
                    wv_option2.setCurrentItem(0);
                }
                if (onWhellSelectListener != null) {
                    onWhellSelectListener.onWheel1ItemSelected(index);
                }
            }
        });
        wv_option2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (WheelOptions.this.linkage && mOptions3Items != null) {
                    int opt1 = wv_option1.getCurrentItem();
                    if (opt1 < mOptions3Items.size() && index < mOptions3Items.get(opt1).size()) {
                        wv_option3.setAdapter(new ArrayWheelAdapter<T>(mOptions3Items.get(opt1).get(index)));
                        wv_option3.setCurrentItem(0);
                    }
                }
                if (onWhellSelectListener != null) {
                    onWhellSelectListener.onWheel2ItemSelected(index);
                }
            }
        });
        wv_option3.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (onWhellSelectListener != null) {
                    onWhellSelectListener.onWheel3ItemSelected(index);
                }
            }
        });
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wv_option1.setCyclic(cyclic1);
        wv_option2.setCyclic(cyclic2);
        wv_option3.setCyclic(cyclic3);
    }

    /**
     * With linkage, PickerView's setCurrentItems reloads the second and third lists for the given
     * indexes; here the adapters stay as they are, so each index is clamped against the lists
     * already shown.
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        wv_option1.setCurrentItem(option1);
        wv_option2.setCurrentItem(option2);
        wv_option3.setCurrentItem(option3);
    }

    public int[] getCurrentItems() {
        return new int[]{wv_option1.getCurrentItem(), wv_option2.getCurrentItem(), wv_option3.getCurrentItem()};
    }

    public WheelView getWvoption1() {
        return wv_option1;
    }

    public WheelView getWvoption2() {
        return wv_option2;
    }

    public WheelView getWvoption3() {
        return wv_option3;
    }

    public void setOnWhellSelectListener(OnWhellSelectListener listener) {
        this.onWhellSelectListener = listener;
    }

    public interface OnWhellSelectListener {
        void onWheel1ItemSelected(int options);

        void onWheel2ItemSelected(int options);

        void onWheel3ItemSelected(int options);
    }
}
