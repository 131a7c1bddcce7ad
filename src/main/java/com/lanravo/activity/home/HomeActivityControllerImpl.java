/*
 * Implements the home screen's controller: it reads the current HomeActivity through
 * HomeActivityHelper's static cache, enables the system bar handling only for certain device
 * models outside landscape, and forwards push notification work to PushNotificationHelper's static
 * queue and pending deep-link slot. The only state it holds is whether the chat client is
 * connected, which decides whether a chat deep link opens now or waits. The constructor fills the
 * emitter from a component it creates itself, and the nested module returns a new controller or a
 * new ReactEmitterImpl on each call.
 */
package com.lanravo.activity.home;

import android.content.res.Configuration;
import android.support.annotation.VisibleForTesting;

import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushMessage;
import com.lanravo.util.LanravoPreferences;

import dagger.Module;
import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class HomeActivityControllerImpl implements HomeActivity.Controller {
  public static final String SMSG_S8_DEVICE_NAME = "SM-G95";

  /**
   * Set by onChatClientConnectionChanged and read in handlePushMessageDeepLink; it stays false
   * until the first callback.
   */
  @VisibleForTesting
  boolean mIsChatClientConnected = false;

  @Inject
  HomeActivity.ReactEmitter mEmitter;

  @Module
  static public class HomeActivityModule {
    @Provides
    @Singleton
    HomeActivity.Controller provideController() { return new HomeActivityControllerImpl(); }

    @Provides
    @Singleton
    HomeActivity.ReactEmitter provideEmitter() { return new HomeActivityHelper.ReactEmitterImpl(); }
  }

  @Inject
  HomeActivityControllerImpl() {
    HomeActivityHelper.HomeActivityComponent component = DaggerHomeActivityHelper_HomeActivityComponent.create();
    component.inject(this);
  }

  @Override
  public void setActivity(HomeActivity activity) {
    HomeActivityHelper.setActivity(activity);
  }

  @Override
  public void setupSystemUiVisibility(String deviceModel) {
    HomeActivity activity = HomeActivityHelper.getActivity();
    if (isEnabled(deviceModel) && activity != null) {
      SystemUiVisibilityHelper.setupSystemUiVisibilityListener(activity, mEmitter);
      setInitialUiVisibility(deviceModel);
    }
  }

  @Override
  public void setInitialUiVisibility(String deviceModel) {
    HomeActivity activity = HomeActivityHelper.getActivity();
    if (isEnabled(deviceModel) && activity != null) {
      SystemUiVisibilityHelper.setInitialUiVisibility(activity, mEmitter);
    }
  }

  @VisibleForTesting
  boolean isEnabled(String deviceModel) {
    // deviceModel must be non-null. Example: "SM-G950F" contains "SM-G95", so it passes unless
    // isLandscape() reports true.
    return deviceModel.contains(SMSG_S8_DEVICE_NAME) && !isLandscape();
  }

  @VisibleForTesting
  boolean isLandscape() {
    HomeActivity activity = HomeActivityHelper.getActivity();
    if (activity == null) {
      return false;
    }

    int orientation = activity.getResources().getConfiguration().orientation;
    LanravoPreferences preferences = LanravoPreferences.instance();
    // Either the live configuration or the stored preference can force landscape, even when the
    // other says portrait.
    return orientation == Configuration.ORIENTATION_LANDSCAPE ||
        preferences.getOrientation().equals("landscape");
  }

  @Override
  public void handleStoredNotifications() {
    PushNotificationHelper.handleStoredNotifications();
  }

  @Override
  public void handlePushNotifications() {
    PushNotificationHelper.handlePushNotifications(0);
  }

  @Override
  public void handlePushMessageDeepLink(PushMessage pushMessage) {
    HomeActivity activity = HomeActivityHelper.getActivity();
    if (activity == null) {
      return;
    }
    activity.showProgressModal();

    // Chat links also wait for a connected chat client, while other links only need the mounted
    // home screen. Otherwise the message replaces any earlier pending one, and the progress modal
    // stays up.
    if (activity.isHomeScreenMounted() && (mIsChatClientConnected || !PushNotificationHelper.isChatNotification(pushMessage))) {
      // For chat links the modal is left showing after navigation.
      if (!PushNotificationHelper.isChatNotification(pushMessage)) {
        activity.hideProgressModal();
      }
      activity.navigatePushMessage(pushMessage);
    } else {
      PushNotificationHelper.setPushPendingDeepLink(pushMessage);
    }
  }

  @Override
  public void handlePendingPushMessageDeepLink() {
    // Retrieving clears the slot, so if the conditions still fail, the message is stored again.
    PushMessage pushMessage = PushNotificationHelper.retrievePushPendingDeepLink();
    if (pushMessage == null) {
      return;
    }

    handlePushMessageDeepLink(pushMessage);
  }

  @Override
  public void onPushAvailable(PushMessage pushMessage) {
    PushNotificationHelper.onPushAvailable(pushMessage);
  }

  @Override
  public void onChatClientConnectionChanged(boolean connected) {
    this.mIsChatClientConnected = connected;
  }

  @Override
  public void clearPushNotifications() {
    PushNotificationHelper.clearPushNotifications();
  }

  static void showInAppNotification(InAppNotification notification) {
    if (HomeActivityHelper.getActivity() == null) {
      return;
    }

    HomeActivityHelper.getActivity().showInAppNotification(notification);
  }

  @Override
  public String getChatRoom(PushMessage pushMessage) {
    return PushNotificationHelper.getChatRoom(pushMessage);
  }

  static public void setChatRoom(String chatRoom) {
    PushNotificationHelper.setChatRoom(chatRoom);
  }
}
