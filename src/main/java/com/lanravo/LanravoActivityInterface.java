package com.lanravo;

import android.view.View;

/**
 * What GameActivityDelegate calls on the game's activity to reach the platform's own content view
 * methods, past LanravoActivity's overrides.
 */
public interface LanravoActivityInterface {
    void setContentViewInternal(int resId);

    void setContentViewInternal(View contentView);

    View findViewByIdInternal(int id);
}
