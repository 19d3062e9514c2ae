/*
 * Fetches one full-screen ad description from the ad server, preloads its image, then opens
 * AdActivity to show it, and reports outcomes through an AdCallback. show() starts loadAd(), whose
 * network callback fills the app fields and then calls loadImage(). Only a finished image load
 * starts the activity, and every path that shows nothing ends in onFailure. The Ad reaches
 * AdActivity as a Parcelable that carries only its type, while the callback crosses through a
 * static field set in writeToParcel. Set the callback before show(), because the flows read it
 * only when they finish.
 */
package com.ixrinex.cookmaster.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.ixrinex.cookmaster.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class Ad implements Parcelable {

    public enum AdType {
        FULLSCREEN, BANNER
    }

    public static final String BASE_URL = "http://ads.example/";
    private static final String FULLSCREEN_AD = BASE_URL + "ad/get/android/3";

    /**
     * These keep their initial text until loadAd receives an app in the response.
     */
    private String appName = "appName";
    private String appDescription = "appDescription";
    private String appPackage = "appPackage";

    private Context context;
    private AdType adType;
    private AdCallback adCallback;

    public Ad(Context context, AdType adType) {
        this.context = context;
        this.adType = adType;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public AdType getAdType() {
        return adType;
    }

    public AdCallback getCallback() {
        return adCallback;
    }

    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    /**
     * Only a FULLSCREEN ad that has a context starts a load; the outcome arrives later through
     * adCallback.
     */
    public void show() {
        if (adType == AdType.FULLSCREEN) {
            if (context != null) {
                loadAd();
            }
        } else if (adType == AdType.BANNER) {
        }
    }

    /**
     * Ion parses the JSON body into AdResponse through Gson. The callback receives either an
     * exception or a result.
     */
    protected void loadAd() {
        Ion.with(context)
                .load(FULLSCREEN_AD)
                .as(new TypeToken<AdResponse>() {
                })
                .setCallback(new FutureCallback<AdResponse>() {
                    @Override
                    public void onCompleted(Exception e, AdResponse result) {

                        // A network or parse error, a response without an app, and an ad for this
                        // same app all end in onFailure, so the caller hears of every outcome that
                        // shows nothing.
                        if (e != null) {
                            e.printStackTrace();

                            if (adCallback != null) {
                                adCallback.onFailure();
                            }
                        } else if (result.getApp() != null) {

                            appName = result.getApp().getName();
                            appDescription = result.getApp().getDescription();
                            // the store link carries the package name after '='
                            appPackage = result.getApp().getStore().split("=")[1];

                            // If the package taken after '=' equals the running app's package
                            // name, the ad is dropped and onFailure is called instead of loading
                            // its image.
                            if (!appPackage.equals(context.getPackageName())) {
                                loadImage(result.getImage());
                            } else {
                                if (adCallback != null) {
                                    adCallback.onFailure();
                                }
                            }
                        } else {
                            if (adCallback != null) {
                                adCallback.onFailure();
                            }
                        }
                    }
                });
    }

    /**
     * The image path is relative to BASE_URL. Loading it here means AdActivity opens only after
     * the image has loaded, and a failed or cancelled load reports onFailure without opening
     * anything.
     */
    public void loadImage(final String appImage) {

        // No other screen may have initialised the shared loader yet, so it is initialised here on
        // first use.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(Utils.initImageLoader(context));
        }

        imageLoader.loadImage(BASE_URL + appImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (adCallback != null) {
                    adCallback.onFailure();
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The Ad itself goes into the intent as a Parcelable. Writing it also stores
                // adCallback in parcelledCallback, so the copy in AdActivity can call it.
                Intent adIntent = new Intent(context, AdActivity.class);
                adIntent.putExtra("ad", Ad.this);
                adIntent.putExtra("image", appImage);
                adIntent.putExtra("apppackage", appPackage);
                context.startActivity(adIntent);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (adCallback != null) {
                    adCallback.onFailure();
                }
            }
        });
    }

    /**
     * onShow fires once the image is on screen, onDismiss on close, and onClick when the image is
     * tapped. onFailure fires on any error before the ad appears.
     */
    public interface AdCallback {
        void onShow();

        void onDismiss();

        void onClick();

        void onFailure();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A callback can't be written to a Parcel. The ad last written keeps its callback here, and the
     * copy that AdActivity reads back takes it over.
     */
    private static AdCallback parcelledCallback;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the type crosses the parcel, as its ordinal or as -1 for null. The app texts and
        // the context are not written, so the copy keeps its initial texts and has a null context.
        dest.writeInt(this.adType == null ? -1 : this.adType.ordinal());
        parcelledCallback = adCallback;
    }

    private Ad(Parcel in) {
        int tmpAdType = in.readInt();
        // -1 restores null; any other value indexes AdType.values(), so writer and reader must
        // share the same enum order.
        this.adType = tmpAdType == -1 ? null : AdType.values()[tmpAdType];
        this.adCallback = parcelledCallback;
    }

    public static Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
        public Ad createFromParcel(Parcel source) {
            return new Ad(source);
        }

        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
}
