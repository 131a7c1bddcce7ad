/*
 * Connects the home window's system bar visibility to the emitter: one method installs a listener
 * that reports each change, the other reports the bars as hidden and then hides the navigation
 * bar.
 */
package com.lanravo.activity.home;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.lanravo.activity.HomeActivity;

class SystemUiVisibilityHelper {

  @VisibleForTesting
  static final String SYS_UI_VISIBILITY_CHANGE = "onSystemUiVisibilityChange";

  private SystemUiVisibilityHelper() {}

  static void setupSystemUiVisibilityListener(@NonNull final Activity activity, @NonNull final HomeActivity.ReactEmitter emitter) {
    // report system bar visibility changes while the home activity has window focus
    activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
        new android.view.View.OnSystemUiVisibilityChangeListener() {
          @Override
          public void onSystemUiVisibilityChange(int flags) {
            // Only a flags value equal to SYSTEM_UI_FLAG_VISIBLE (0) reports true; any set bit,
            // hide-navigation alone included, reports false.
            if (HomeActivity.getHomeActivity() != null && HomeActivity.getHomeActivity().hasWindowFocus()) {
              emitter.emit(SYS_UI_VISIBILITY_CHANGE, flags == View.SYSTEM_UI_FLAG_VISIBLE);
            }
          }
        });
  }

  static void setInitialUiVisibility(@NonNull final Activity activity, @NonNull final HomeActivity.ReactEmitter emitter) {
    // The hidden state is reported before the flag is applied; setSystemUiVisibility replaces the
    // whole flag set instead of adding to it.
    emitter.emit(SYS_UI_VISIBILITY_CHANGE, false);
    activity.getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }
}
