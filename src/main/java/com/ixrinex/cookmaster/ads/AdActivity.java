/*
 * A full-screen screen that shows an ad image and sends a tap to the advertised app's store page.
 * It reads the Ad copy, the image path and the package from the intent that Ad.loadImage builds,
 * then loads the image through the shared ImageLoader. Only after the image arrives does it go on
 * screen and report onShow. Closing reports onDismiss and tapping reports onClick, both through
 * the callback the Ad copy took over when it was unparcelled.
 */
package com.ixrinex.cookmaster.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class AdActivity extends Activity {

    private String appPackage;
    private Ad ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        // All three extras must come from the intent built in Ad.loadImage. The ad extra gives the
        // unparcelled copy, which carries the callback but not the app texts.
        ad = getIntent().getParcelableExtra("ad");

        String image = getIntent().getStringExtra("image");
        appPackage = getIntent().getStringExtra("apppackage");

        // The close button works even before the image arrives. It finishes the activity and then
        // reports onDismiss.
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdActivity.this.finish();
                if (ad.getCallback() != null) {
                    ad.getCallback().onDismiss();
                }
            }
        });

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(Utils.initImageLoader(this));
        }

        // The path is joined to Ad.BASE_URL the same way as in Ad.loadImage.
        imageLoader.loadImage(Ad.BASE_URL + image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (ad.getCallback() != null) {
                    ad.getCallback().onFailure();
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                AdActivity.this.displayAd(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (ad.getCallback() != null) {
                    ad.getCallback().onFailure();
                }
            }
        });

    }

    private void displayAd(Bitmap bitmap) {
        ImageView adImageView = (ImageView) findViewById(R.id.ad_image);
        adImageView.setImageBitmap(bitmap);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store app's market scheme is tried first. If no activity can handle it, the
                // web store page for the same package opens instead, and onClick is reported after
                // either one.
                try {
                    AdActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appPackage)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AdActivity.this.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appPackage)));
                }
                if (ad.getCallback() != null) {
                    ad.getCallback().onClick();
                }
            }
        });

        // onShow is reported only once the bitmap is on screen and the tap handler is in place.
        if (ad.getCallback() != null) {
            ad.getCallback().onShow();
        }
    }
}
