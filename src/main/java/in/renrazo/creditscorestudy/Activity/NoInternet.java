/*
 * Offline fallback screen whose retry button rechecks connectivity; once a connected network is
 * active it starts Home and finishes, otherwise it shows a toast and stays.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import in.renrazo.creditscorestudy.R;

public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        FloatingActionButton retry = findViewById(R.id.retryFAB);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home runs its own network check again on creation, so a connection lost in
                // between sends the user back here.
                if(isNetworkAvailable()) {
                    Intent intent = new Intent(NoInternet.this, Home.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(NoInternet.this, "Please connect to internet and try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, such as in airplane mode, counts as offline before isConnected is
        // consulted.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
