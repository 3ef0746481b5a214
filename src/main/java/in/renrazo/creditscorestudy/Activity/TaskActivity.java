/*
 * Builds an eleven-row menu, ten task rows and one daily row, and routes a tap by its position.
 * Rows 0 to 9 open TaskView with the position as a string, which TaskView turns into task numbers
 * 1 to 10. The last row opens DailyView. Every route finishes this screen, and back always starts
 * Home afresh instead of returning to an earlier screen.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import in.renrazo.creditscorestudy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists task1 to task10 and the daily pages. A task opens TaskView with its position, the daily
 * entry opens DailyView.
 */
public class TaskActivity extends AppCompatActivity {

    ListView taskList;
    /**
     * Row order matters: the index of each entry is the position that the click handler receives.
     */
    List<String> tasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        for (int i = 1; i <= 10; i++) {
            tasks.add("Task " + i);
        }
        tasks.add("Daily view");

        taskList = findViewById(R.id.task_list);
        taskList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tasks));
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent;
                // Positions 0 to 9 are the task rows; position 10, added last, is the daily row.
                if (position < 10) {
                    intent = new Intent(TaskActivity.this, TaskView.class);
                    // Sent as a string that TaskView parses and adds one to, so position 2 becomes
                    // task3 there.
                    intent.putExtra("position", String.valueOf(position));
                } else {
                    intent = new Intent(TaskActivity.this, DailyView.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    public void onClickBackItem(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(TaskActivity.this, Home.class);
        startActivity(intent);
        finish();
    }
}
