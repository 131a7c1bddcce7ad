/*
 * Hosts the home screen as a ReactHomeFragment added on first create and keeps the live instance
 * in a static for other code. UI visibility, notifications and push handling go to a Controller
 * that Dagger injects. An Intent carrying a Match is reported through MatchManager, both on create
 * and on a new Intent. Once the fragment reports the home as mounted, waiting deep links and push
 * links are processed. Navigation requests become device events for the JavaScript side through
 * the static emitRCTDeviceEvent overloads.
 */
package com.lanravo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTDeviceEventEmitter;
import com.lanravo.R;
import com.lanravo.api.MatchManager;
import com.lanravo.activity.home.DaggerHomeActivityHelper_HomeActivityComponent;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Match;
import com.lanravo.push.PushMessage;
import com.lanravo.util.deeplink.DeepLinkHelper;

/**
 * The SDK's home screen. Its content is the React Native home (ReactHomeFragment); events for the
 * JavaScript side go through emitRCTDeviceEvent. It also reports the result of a match that a
 * game ended with Lanravo.reportScore or abortMatch.
 */
public class HomeActivity extends AppCompatActivity {
    public static final String EXTRA_HAS_LOGIN = "lanravo.has_login";
    public static final String EXTRA_TYPE = "plow_type";
    /**
     * reportMatchResult checks for these type codes. Any other value, including the default 0,
     * sends nothing but still clears the match extra.
     */
    public static final int TYPE_SCORE = 123;
    public static final int TYPE_ABORT = 321;

    /**
     * Set in onCreate. onDestroy clears it only while it still points at the instance being
     * destroyed, so a newer instance created before an older one is destroyed stays registered.
     */
    private static HomeActivity sHomeActivity;

    public interface Controller {
        void setActivity(HomeActivity activity);

        void setupSystemUiVisibility(String deviceModel);

        void setInitialUiVisibility(String deviceModel);

        void handleStoredNotifications();

        void handlePushNotifications();

        void handlePushMessageDeepLink(PushMessage pushMessage);

        void handlePendingPushMessageDeepLink();

        void onPushAvailable(PushMessage pushMessage);

        void onChatClientConnectionChanged(boolean connected);

        void clearPushNotifications();

        String getChatRoom(PushMessage pushMessage);
    }

    public interface ReactEmitter {
        void emit(String nativeEvent, boolean param);
    }

    /**
     * Public so that Dagger can inject it. It is null until the inject call in onCreate, and every
     * Controller call comes after that call.
     */
    public Controller mController;

    private boolean mHomeScreenMounted;

    public static HomeActivity getHomeActivity() {
        return sHomeActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sHomeActivity = this;

        DaggerHomeActivityHelper_HomeActivityComponent.create().inject(this);
        // The controller must get the activity right after injection, before any of its UI calls.
        mController.setActivity(this);
        mController.setupSystemUiVisibility(Build.MODEL);

        // Runs on first create only. After recreation the fragment manager restores the fragment,
        // and adding it again would put a second one in home_container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, new ReactHomeFragment(), ReactHomeFragment.TAG)
                    .commit();
        }
        reportMatchResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that later getIntent calls, such as the EXTRA_HAS_LOGIN
        // read in onHomeScreenMounted, see the newest one.
        setIntent(intent);
        reportMatchResult(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.setInitialUiVisibility(Build.MODEL);
        mController.handleStoredNotifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sHomeActivity == this) {
            sHomeActivity = null;
            mController.setActivity(null);
            DeepLinkHelper.setHomeScreenMounted(false);
        }
    }

    /**
     * Reports the score ("plow_type" 123) or the abort (321) of the match in "plow_match", once.
     */
    private void reportMatchResult(Intent intent) {
        // Example: a match with type 123 and score "12.50" leads to reportScore with that string.
        // Type 321 leads to abortMatch. With no match, nothing happens, whatever the type.
        Match match = (Match) intent.getSerializableExtra("plow_match");
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (match == null) {
            return;
        }
        if (type == TYPE_SCORE) {
            new MatchManager(this).reportScore(match, intent.getStringExtra("score"));
        } else if (type == TYPE_ABORT) {
            new MatchManager(this).abortMatch(match);
        }
        // Once the extra is removed, another call with the same Intent object returns early, so a
        // result is sent only once.
        intent.removeExtra("plow_match");
    }

    /**
     * Called by the React Native home once it is mounted: deep links and push links that waited
     * for it are followed now.
     */
    public void onHomeScreenMounted() {
        // The static flag is set before processing because DeepLinkHelper checks mount state while
        // it follows the waiting links. The login extra tells it whether the launch came with a
        // sign-in.
        mHomeScreenMounted = true;
        DeepLinkHelper.setHomeScreenMounted(true);
        DeepLinkHelper.processDeepLinkIntent();
        DeepLinkHelper.processPendingDeepLinkHost(getIntent().getBooleanExtra(EXTRA_HAS_LOGIN, false));
        mController.handlePendingPushMessageDeepLink();
    }

    public boolean isHomeScreenMounted() {
        return mHomeScreenMounted;
    }

    public static void emitRCTDeviceEvent(String eventName) {
        RCTDeviceEventEmitter.emit(eventName, null);
    }

    public static void emitRCTDeviceEvent(String eventName, boolean param) {
        RCTDeviceEventEmitter.emit(eventName, param);
    }

    public static void emitRCTDeviceEvent(String eventName, String param) {
        RCTDeviceEventEmitter.emit(eventName, param);
    }

    public static void emitRCTDeviceEvent(String eventName, WritableMap params) {
        RCTDeviceEventEmitter.emit(eventName, params);
    }

    public void toggleSideMenuDrawer(String state) {
        emitRCTDeviceEvent("ToggleSideMenuDrawer", state);
    }

    /**
     * Removes the screens opened over the React Native home.
     */
    public void clearFragments() {
        // A null name with INCLUSIVE pops every back stack entry right away instead of queueing
        // the pop. The home fragment stays because it was added without the back stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void clearFragmentsForLeague() {
        clearFragments();
    }

    public void gotoHome() {
        clearFragments();
        emitRCTDeviceEvent("popToHome");
    }

    public void gotoDestination(String destination, String param, WritableMap extras) {
        // A caller's extras map is written into directly: "destination", and "param" when it isn't
        // null, overwrite any keys with those names.
        WritableMap map = extras != null ? extras : new WritableNativeMap();
        map.putString("destination", destination);
        if (param != null) {
            map.putString("param", param);
        }
        emitRCTDeviceEvent("GotoDestination", map);
    }

    public FragmentManager getHomeFragmentManager() {
        return getSupportFragmentManager();
    }

    public void showProgressModal() {
        ProgressModalDialog.show(getSupportFragmentManager());
    }

    public void hideProgressModal() {
        ProgressModalDialog.dismiss(getSupportFragmentManager());
    }

    /**
     * Follows the push message's deep link.
     */
    public void navigatePushMessage(PushMessage pushMessage) {
        // A message without a deep link URL does nothing.
        if (pushMessage.deepLinkUrl != null) {
            DeepLinkHelper.processDeepLinkIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(pushMessage.deepLinkUrl)));
        }
    }

    public void showInAppNotification(InAppNotification notification) {
        // A finishing activity gets no notification. commitAllowingStateLoss lets the replace go
        // through even after state was saved, at the cost of losing it on restore.
        if (isFinishing()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.in_app_notification_container, notification, InAppNotification.TAG)
                .commitAllowingStateLoss();
    }
}
