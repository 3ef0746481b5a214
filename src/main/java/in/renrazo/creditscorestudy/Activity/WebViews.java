/*
 * Loads one entry of the daily_urls array in an embedded web view with JavaScript on, choosing the
 * entry by the number extra.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.renrazo.creditscorestudy.R;

/**
 * Daily page "number" 1 to 4 from DailyView. DailyView finished itself, so back starts it again.
 */
public class WebViews extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_views);

        int number = getIntent().getIntExtra("number", 1);
        webView = findViewById(R.id.web_view);
        // With a WebViewClient set, pages and their links load in this view instead of being
        // handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The number is 1-based, so number 1 loads index 0; an absent extra also gives index 0.
        webView.loadUrl(getResources().getStringArray(R.array.daily_urls)[number - 1]);
    }

    public void onClickBackItem(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(WebViews.this, DailyView.class);
        startActivity(intent);
        finish();
    }
}
