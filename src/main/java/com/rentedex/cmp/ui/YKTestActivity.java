/*
 * Test screen that shows the launching intent's "JID" and "data" extras in an edit field and, when
 * the back button is pressed, returns RESULT_OK with a fixed "result" string.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentedex.cmp.R;

/** Activity
 * 测试原生
 */
public class YKTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yktest);
        Intent intent = getIntent();
        Button back_button = (Button)findViewById(R.id.btn_back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = "这是需要返回的数据，只是测试下";
                // The reply carries a single "result" extra to whoever started this screen for a
                // result.
                setResult(RESULT_OK, new Intent().putExtra("result", result));
                finish();
            }
        });
        EditText editText = (EditText)findViewById(R.id.editText);
        StringBuilder jidanddata = new StringBuilder();
        jidanddata.append("得到的jid是: ");
        // A missing extra appends as "null", so the text still shows both labels.
        jidanddata.append(intent.getStringExtra("JID"));
        jidanddata.append(", 得到的data是： ");
        jidanddata.append(intent.getStringExtra("data"));
        editText.setText(jidanddata);
    }
}
