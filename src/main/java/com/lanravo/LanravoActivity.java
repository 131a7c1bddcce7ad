/*
 * Base activity that games extend. It creates the preference singletons and a GameActivityDelegate
 * before super.onCreate, forwards lifecycle events to the delegate, and moves whatever view the
 * game sets as content into that delegate. The Internal methods give the delegate plain
 * AppCompatActivity behaviour, bypassing these overrides.
 */
package com.lanravo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.util.GameActivityDelegate;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

/**
 * Base activity for games; hands the content view over to the game activity delegate.
 * <p>
 * Extend this instead of AppCompatActivity
 */

public class LanravoActivity extends AppCompatActivity implements LanravoActivityInterface {
    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
    GameActivityDelegate mGameActivityDelegate;
    private View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LanravoPreferences.instance(getApplicationContext());
        LanravoUserPreferences.instance(getApplicationContext());

        mGameActivityDelegate = GameActivityDelegate.getInstance(this);
        mGameActivityDelegate.onCreate();

        super.onCreate(savedInstanceState);
    }

    private void postSetContentView() {
        ViewGroup contentRoot = (ViewGroup) mContentView.getParent();
        // The view is detached from its parent first, since a view can have only one parent and
        // the delegate adds it elsewhere.
        contentRoot.removeView(mContentView);
        mGameActivityDelegate.setContentView(mContentView);
    }

    @Override
    public View findViewById(int viewId) {
        View view = super.findViewById(viewId);
        // Falls back to the game's own view, which after postSetContentView no longer sits under
        // this activity's content root.
        if (view == null && mContentView != null) {
            view = mContentView.findViewById(viewId);
        }
        return view;
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        // The view is attached normally first; the zero-delay post moves it to the delegate on a
        // later pass of the main loop, after the current work finishes.
        super.setContentView(mContentView);
        mContentView.invalidate();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postSetContentView();
            }
        }, 0);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The layout params are ignored.
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the root element's layout_ attributes are not applied.
        View inflatedView = getLayoutInflater().inflate(layoutResID, null);
        setContentView(inflatedView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGameActivityDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGameActivityDelegate.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mGameActivityDelegate.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGameActivityDelegate.onDestroy();
        mGameActivityDelegate = null;
    }

    // Methods for delegate

    @Override
    public void setContentViewInternal(int resId) {
        super.setContentView(resId);
    }

    @Override
    public View findViewByIdInternal(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentViewInternal(View contentView) {
        super.setContentView(contentView);
    }
}
