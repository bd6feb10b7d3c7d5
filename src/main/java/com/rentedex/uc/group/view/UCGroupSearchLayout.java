/*
 * A compound view that inflates an input box above a refresh list. On every edit it shows the list
 * and passes the trimmed text to the registered listener. Until setSearchLayout registers a
 * listener, edits neither search nor change the list's visibility. Callers fill in results through
 * the two getters.
 */
package com.rentedex.uc.group.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rentedex.cmp.R;
import com.rentedex.uc.ui.view.RefreshListLayout;

/**
 * 群组搜索：输入框和结果列表，输入变化时按输入内容查找
 */
public class UCGroupSearchLayout extends LinearLayout {

    /**
     * 按输入内容查找
     */
    public interface OnUCGroupSearchListener {
        /**
         * Receives the trimmed input, which may be empty.
         */
        void success(String condition);
    }

    private EditText editText;
    private RefreshListLayout refreshListLayout;
    private OnUCGroupSearchListener listener;

    public UCGroupSearchLayout(Context context) {
        super(context);
        init(context);
    }

    public UCGroupSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Attaches the inflated children directly to this layout, so the ids looked up next must
        // exist in that layout file.
        LayoutInflater.from(context).inflate(R.layout.uc_group_search, this, true);
        editText = (EditText) findViewById(R.id.uc_group_search_edit);
        refreshListLayout = (RefreshListLayout) findViewById(R.id.uc_group_search_list);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming turns " abc " into "abc", and all-space input becomes an empty string.
                if (listener != null) {
                    refreshListLayout.setVisibility(VISIBLE);
                    listener.success(s.toString().trim());
                }
            }
        });
    }

    /**
     * The listener is stored before the text is cleared, so a change made by the clear reaches the
     * new listener. Focus then moves to the input.
     */
    public void setSearchLayout(OnUCGroupSearchListener listener) {
        this.listener = listener;
        editText.setText("");
        editText.requestFocus();
    }

    public EditText getEditText() {
        return editText;
    }

    public RefreshListLayout getRefreshListLayout() {
        return refreshListLayout;
    }
}
