// Stand-in for Google Mobile Ads' InterstitialAd: no network; show() puts up a plain dialog in the ad's place.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener == null ? new AdListener() : adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        }
        final boolean hasUnit = !adUnitId.isEmpty();
        // With no network, the outcome depends only on whether the unit id is empty, and it is
        // reported on a later turn of the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasUnit) {
                    loaded = true;
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(3); // no fill
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        if (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        loaded = false;
        adListener.onAdOpened();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("Ad\n" + adUnitId)
                .setPositiveButton("Open ad", null)
                .setNegativeButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                adListener.onAdClosed();
            }
        });
        dialog.show();
        // Open ad only reports onAdLeftApplication. The dialog stays up and nothing leaves the
        // app, unlike a click on a real ad.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdLeftApplication();
            }
        });
    }
}
