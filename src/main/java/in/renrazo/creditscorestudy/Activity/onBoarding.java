/*
 * Decides where a user starts. If someone is already signed in it goes straight to the routing
 * step; otherwise the button runs the sign-in flow, and its result comes back through
 * onActivityResult. Routing reads the users node once and checks for a child keyed by the user's
 * refer code. Whichever screen it picks, this screen finishes, so back cannot return to it. A
 * failed sign-in or read only shows a toast and leaves the user here to try again.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.R;

import java.util.Arrays;

/**
 * The launcher. Signs the user in with Google through AuthUI, then sends a known user to Home and a
 * new one to GetKycNumber, which creates the user node.
 */
public class onBoarding extends AppCompatActivity {
    /**
     * Request code that matches the sign-in result to this screen's request in onActivityResult.
     */
    private static final int RC_SIGN_IN = 123;
    FirebaseAuth mAuth;
    Button signInBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        mAuth = FirebaseAuth.getInstance();
        signInBtn = findViewById(R.id.signInBtn);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(Arrays.asList(new AuthUI.IdpConfig.GoogleBuilder().build()))
                        .build(), RC_SIGN_IN);
            }
        });

        // A returning user is routed without touching the button; the layout is still set, so it
        // shows until the read answers.
        if (mAuth.getCurrentUser() != null) {
            openUserScreen();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Both checks are needed: a cancelled flow gives a result other than OK, and routing
            // also needs a current user for its uid.
            if (resultCode == RESULT_OK && mAuth.getCurrentUser() != null) {
                openUserScreen();
            } else {
                Toast.makeText(onBoarding.this, "Sign in failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // The user node is keyed by the refer code, the last six characters of the uid.
    private void openUserScreen() {
        final String myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);
        FirebaseDatabase.getInstance().getReference().child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only the presence of the key is tested, not its content, so any node under the
                // refer code counts as registered.
                if (dataSnapshot.hasChild(myReferCode)) {
                    startActivity(new Intent(onBoarding.this, Home.class));
                } else {
                    startActivity(new Intent(onBoarding.this, GetKycNumber.class));
                }
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(onBoarding.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
