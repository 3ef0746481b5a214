/*
 * Shows the title and text of one study topic, taken from two parallel string arrays at the same
 * index, so the two arrays must stay in the same order.
 */
package in.renrazo.creditscorestudy.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import in.renrazo.creditscorestudy.R;

/**
 * One study topic, "number" 1 to 13 as Home's cards pass it. Home stays below, so back just
 * finishes.
 */
public class info extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        int number = getIntent().getIntExtra("number", 1);
        TextView title = findViewById(R.id.info_title);
        TextView text = findViewById(R.id.info_text);
        // Number 1 maps to index 0 of each array, and a missing extra shows the first topic.
        title.setText(getResources().getStringArray(R.array.topic_titles)[number - 1]);
        text.setText(getResources().getStringArray(R.array.topic_texts)[number - 1]);
    }

    public void onClickBackItem(View view) {
        onBackPressed();
    }
}
