/*
 * Reads the whole database once, taking the targets of task N from task/taskdetails and today's
 * counts from the user's completedtaskinfo, and shows them as done / target pairs. The start
 * button waits for that read. Until the targets arrive it does nothing. Once all three counts meet
 * their targets it only says the task is completed. Otherwise it hands the counts and the
 * remaining amounts to AdActivity and finishes. Back returns to a fresh TaskActivity.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.R;

/**
 * Shows what one task asks for (task/taskdetails) against what the user has done today
 * (completedtaskinfo), and starts AdActivity with the counts it reads.
 */
public class TaskView extends AppCompatActivity {

    FirebaseAuth mAuth;
    String myReferCode;
    TextView taskTitle, taskProgress;
    Button startTask;
    int taskNumber;
    /**
     * These stay null until the single read fills them, and the start button uses T_imp as the
     * sign that data has arrived.
     */
    Integer T_imp, T_clk, T_dnld;
    Integer C_imp, C_clk, C_dnld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view);

        mAuth = FirebaseAuth.getInstance();
        // The refer code is the last six characters of the uid and is the key of the user's node
        // under users.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);
        // TaskActivity sends the list position as a string, so adding one gives the task number:
        // position 0 is task1.
        taskNumber = Integer.parseInt(getIntent().getStringExtra("position")) + 1;

        taskTitle = findViewById(R.id.task_title);
        taskProgress = findViewById(R.id.task_progress);
        startTask = findViewById(R.id.start_task);
        taskTitle.setText("Task " + taskNumber);

        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String task = "task" + taskNumber;
                DataSnapshot details = dataSnapshot.child("task").child("taskdetails").child(task);
                DataSnapshot done = dataSnapshot.child("users").child(myReferCode).child("completedtaskinfo").child(task);
                // Each value goes through toString before parsing, so a count stored either as a
                // number or as a numeric string gives an Integer.
                T_imp = Integer.valueOf(details.child("impression").getValue().toString());
                T_clk = Integer.valueOf(details.child("click").getValue().toString());
                T_dnld = Integer.valueOf(details.child("download").getValue().toString());
                C_imp = Integer.valueOf(done.child("impression").getValue().toString());
                C_clk = Integer.valueOf(done.child("click").getValue().toString());
                C_dnld = Integer.valueOf(done.child("download").getValue().toString());

                taskProgress.setText("Views : " + C_imp + " / " + T_imp
                        + "\nClicks : " + C_clk + " / " + T_clk
                        + "\nDownloads : " + C_dnld + " / " + T_dnld);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // After a failed read the fields stay null, so the start button keeps ignoring
                // taps.
                Toast.makeText(TaskView.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });

        startTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (T_imp == null) {
                    return;
                }
                // A task counts as done only when every count has reached its target; reaching two
                // of three still opens the ads.
                if (T_imp <= C_imp && T_clk <= C_clk && T_dnld <= C_dnld) {
                    Toast.makeText(TaskView.this, "Task completed!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(TaskView.this, AdActivity.class);
                intent.putExtra("tasknumber", taskNumber);
                intent.putExtra("viewcount", C_imp);
                intent.putExtra("presscount", C_clk);
                intent.putExtra("downloadcount", C_dnld);
                // The remaining amount is clamped at zero: a target of 5 views with 7 done sends
                // 0, not -2.
                intent.putExtra("remainView", Math.max(T_imp - C_imp, 0));
                intent.putExtra("remainClk", Math.max(T_clk - C_clk, 0));
                intent.putExtra("remainDnld", Math.max(T_dnld - C_dnld, 0));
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
        startActivity(new Intent(TaskView.this, TaskActivity.class));
        finish();
    }
}
