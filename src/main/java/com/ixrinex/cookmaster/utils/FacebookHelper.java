/*
 * Shares a recipe to a Facebook feed and tells the hosting Activity the outcome when it implements
 * ShareListener. The constructor sets up a UiLifecycleHelper, and the host must forward its
 * onActivityResult here so login and native-dialog results come back. shareLink remembers the
 * recipe id and opens the active session, through the given fragment if there is one. Once the
 * session is open it shows a feed dialog with a fixed name, store link and picture. A result
 * counts as success only when a post id comes back, and a cancelled web dialog reports nothing.
 */
package com.ixrinex.cookmaster.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

public class FacebookHelper
{
    private UiLifecycleHelper uiHelper;
    private Activity activity;
    private Fragment fragment;
    private String recipeId;

    public interface ShareListener
    {
        void success(String recipeId);
        void fail(String recipeId);
    }

    public FacebookHelper(Activity activity, Bundle savedInstanceState, Fragment fragment)
    {
        uiHelper = new UiLifecycleHelper(activity, new Session.StatusCallback()
        {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {
                if (exception != null)
                {
                    // Session errors are only printed; the share listener is not told about them.
                    exception.printStackTrace();
                }
            }
        });
        // Passing the saved state lets the helper restore the session after the Activity is
        // recreated.
        uiHelper.onCreate(savedInstanceState);
        this.activity = activity;
        this.fragment = fragment;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results go to the session first so a login started by openActiveSession can finish, then
        // to the helper for native share dialog results.
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
        {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
            {
                Log.e("Activity", String.format("Error: %s", error.toString()));
                if (activity instanceof ShareListener)
                    ((ShareListener) activity).fail(recipeId);
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
            {
                Log.i("Activity", "Success!");
                if (activity instanceof ShareListener)
                {
                    String postId = FacebookDialog.getNativeDialogPostId(data);
                    // A null post id, for example when the user did not publish, is reported as a
                    // failure.
                    if (postId != null)
                        ((ShareListener) activity).success(recipeId);
                    else
                        ((ShareListener) activity).fail(recipeId);
                }
            }
        });
    }

    public void shareLink(String shareText, String recipeId)
    {
        // Kept in a field because the listener is called later from the dialog callbacks; a second
        // share before the first finishes replaces the id both report.
        this.recipeId = recipeId;
        if (fragment == null)
        {
            publishFeedDialog(activity, shareText);
        }
        else
        {
            publishFeedDialog(activity, shareText, fragment);
        }
    }

    void publishFeedDialog(final Activity current, final String shareText, Fragment fragment) {
        // The fragment variant starts the login request from that fragment rather than from the
        // Activity.
        Session.openActiveSession(current, fragment, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                FacebookHelper.this.sessionStateChanged(session, shareText, current);
            }
        });
    }

    void publishFeedDialog(final Activity current, final String shareText) {
        Session.openActiveSession(current, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                FacebookHelper.this.sessionStateChanged(session, shareText, current);
            }
        });
    }

    private void sessionStateChanged(Session session, String shareText, Activity current) {
        // This runs on every session state change; the dialog is only built while the session is
        // open, and a closed or failed session reports nothing to the listener.
        if (session.isOpened()) {
            Bundle params = new Bundle();
            params.putString("name", "Cook Master");
            params.putString("link", "https://play.google.com/store/apps/details?id=com.ixrinex.cookmasterlite");
            params.putString("picture", ApiManager.BASE_URL + "icon.png");

            WebDialog feedDialog = (
                    new WebDialog.FeedDialogBuilder(current,
                            Session.getActiveSession(),
                            params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                public void onComplete(Bundle values, FacebookException error) {
                    if (activity instanceof ShareListener) {
                        if (error == null) {
                            // The dialog returns "post_id" only when a post was published, so its
                            // absence counts as a failure.
                            String postId = values.getString("post_id");
                            if (postId != null)
                                ((ShareListener) activity).success(recipeId);
                            else
                                ((ShareListener) activity).fail(recipeId);
                        } else if (!(error instanceof FacebookOperationCanceledException)) {
                            ((ShareListener) activity).fail(recipeId);
                        }
                    }
                }

            })
                    .build();
            feedDialog.show();
        }
    }
}
