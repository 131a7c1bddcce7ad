package com.lanravo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lanravo.Lanravo;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.deeplink.DeepLinkHelper;

/**
 *
 * DeepLinkDispatcherActivity is used for dispatching deep link intents to Lanravo.
 *
 */
public class DeepLinkDispatcherActivity extends AppCompatActivity
{
    public static final String EXTRA_DEEP_LINK = ".lanravo_deep_link";
    private LanravoUserPreferences mPrefs;
    private LanravoPreferences preferences;

    /**
     * onCreate main life cycle.
     *
     * @param savedInstanceState the saved instance state bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Both preference objects are assigned before any return path, so they are set even when
        // dispatching stops early.
        mPrefs = LanravoUserPreferences.instance(this);
        preferences = LanravoPreferences.instance(this);

        super.onCreate(savedInstanceState);

        try
        {
            Intent intent = getIntent();
            ContraUtils.log(getClass().getSimpleName(), "d",
                    "Is Match In Progress?: " + Lanravo.isMatchInProgress());

            // Handle use case where user is in a Lanravo Match and HomeActivity is not alive.
            // Do nothing!
            if (HomeActivity.getHomeActivity() == null && Lanravo.isMatchInProgress())
            {
                ContraUtils.log(getClass().getSimpleName(), "d",
                        "Home Activity is null and Lanravo Match is in Progress");
                // Returning from the try still runs the finally block, so the activity finishes on
                // every early exit too.
                return;
            }

            ContraUtils.log(getClass().getSimpleName(), "d",
                    "Unity project?: " + preferences.isUnity());

            // Handle use case where a Unity project is in a Lanravo Match.
            // Do nothing!
            if (preferences.isUnity() && Lanravo.isMatchInProgress())
            {
                ContraUtils.log(getClass().getSimpleName(), "d",
                        "isUnity and Lanravo Match is in Progress");
                return;
            }

            // If the intent carries the deep link extra and the user has seen the
            // Match Stream Tutorial, preserve the deep link host for later handling.
            if (intent != null && intent.hasExtra(EXTRA_DEEP_LINK))
            {
                // The extra is kept only after the Match Stream Tutorial has been seen. Otherwise
                // it is dropped without being stored.
                if (mPrefs.hasSeenMatchStreamTutorial())
                {
                    // Only the host of the link is kept. A missing string or a missing extras
                    // bundle throws here and is handled by the catch below.
                    DeepLinkHelper.pendingDeepLinkHost =
                            Uri.parse(intent.getExtras().getString(EXTRA_DEEP_LINK)).getHost();
                }
            }
            else if (intent != null && intent.getData() != null)
            {
                // A live HomeActivity handles the link in place. Without one, Lanravo is launched
                // and this intent's data is not passed on from here.
                if (HomeActivity.getHomeActivity() != null)
                {
                    // Handle deeplink for Match Streaming cases
                    if (!mPrefs.hasSeenMatchStreamTutorial())
                    {
                        ContraUtils.log(getClass().getSimpleName(), "d",
                                "Home Activity is not null and user has not yet seen match stream " +
                                        "tutorial");
                        return;
                    }

                    ContraUtils.log(getClass().getSimpleName(), "d",
                            "Deep Link Helper process deep link intent");
                    DeepLinkHelper.processDeepLinkIntent(intent);
                }
                else
                {
                    ContraUtils.log(getClass().getSimpleName(), "d",
                            "Home Activity is null. Launch Lanravo");
                    Lanravo.launch(this);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed. The finally block still finishes the activity.
            Log.e("Deep links", "Invalid Intent", e);
        }
        finally
        {
            // Make sure no Activity is left on the backstack because this
            // activity only dispatches deep links.
            finish();
        }
    }
}
