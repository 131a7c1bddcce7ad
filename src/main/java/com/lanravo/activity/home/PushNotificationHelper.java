package com.lanravo.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushMessage;
import com.lanravo.util.LanravoPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

class PushNotificationHelper {

  private static final String TAG = "PUSH_NOTIFICATION_HELPER";

  private static final String ROOM_NAME = "roomName";

  private static PushMessage mPushPendingDeepLink;

  @NonNull
  @VisibleForTesting
  static Queue<PushMessage> mPushMessages = new LinkedList<>();

  @VisibleForTesting
  static Handler mNotificationsHandler = new Handler();

  @VisibleForTesting
  static InAppNotification mShowingNotification = null;

  @VisibleForTesting
  static String mChatRoom = "";

  /**
   * Shows one message per run and reschedules itself after DISPLAY_INTERVAL. Once the queue is
   * empty it stops, and only handlePushNotifications starts it again.
   */
  @VisibleForTesting
  static Runnable mShowNotificationRunnable = new Runnable() {
    @Override
    public void run() {
      // nothing to show so just return
      if (mPushMessages.isEmpty()) {
        return;
      }

      PushNotificationHelper.showPushNotification(mPushMessages.remove());
      PushNotificationHelper.handlePushNotifications(InAppNotification.DISPLAY_INTERVAL);
    }
  };

  @VisibleForTesting
  static Runnable mClearNotificationRunnable = new Runnable() {
    @Override
    public void run() {
      mShowingNotification = null;
    }
  };

  private PushNotificationHelper() {}

  static void handleStoredNotifications() {
    PushMessage[] pushMessages = LanravoPreferences.instance().getPushMessages();
    // Stored messages are queued behind anything already waiting.
    Collections.addAll(mPushMessages, pushMessages);
    PushNotificationHelper.handlePushNotifications(0);
  }

  /**
   * Removing pending callbacks first keeps at most one show and one clear pending. The clear is
   * timed from this call, not from when the message actually appears.
   */
  static void handlePushNotifications(int delay) {
    // ensure there is a notification in queue
    if (mPushMessages.isEmpty()) {
      return;
    }

    mNotificationsHandler.removeCallbacks(mShowNotificationRunnable);
    // queue up next notification to show
    mNotificationsHandler.postDelayed(mShowNotificationRunnable, delay);

    mNotificationsHandler.removeCallbacks(mClearNotificationRunnable);
    // queue up clearing the showing notification after a certain duration
    mNotificationsHandler.postDelayed(mClearNotificationRunnable, InAppNotification.DISPLAY_LENGTH);
  }

  private static void showPushNotification(PushMessage pushMessage) {
    // deep link to the chat room user is currently in
    // so just skip notification
    if (isDeepLinkForCurrentChatRoom(pushMessage)) {
      return;
    }

    // user is receiving multiple notifcations
    // so just dismiss the current one early
    if (mShowingNotification != null) {
      mShowingNotification.dismissEarly();
    }

    InAppNotification newNotification = new InAppNotification();
    newNotification.setArguments(new Bundle());
    newNotification.getArguments().putParcelable("push_message", pushMessage);

    mShowingNotification = newNotification;

    HomeActivityControllerImpl.showInAppNotification(newNotification);
  }

  /**
   * A null or empty current room never matches, so a message without a room is never skipped.
   */
  @VisibleForTesting
  static boolean isDeepLinkForCurrentChatRoom(PushMessage pushMessage) {
    return mChatRoom != null
        && !mChatRoom.equals("")
        && mChatRoom.equals(PushNotificationHelper.getChatRoom(pushMessage));
  }

  static String getChatRoom(PushMessage pushMsg) {
    if (pushMsg == null || pushMsg.deepLinkUrl == null) {
      return null;
    }

    String[] deepLinkUrlChunks = pushMsg.deepLinkUrl.split("\\?");
    // Query params are contained in the last chunk
    String[] queryParams = deepLinkUrlChunks[deepLinkUrlChunks.length - 1].split("&");
    for (String queryParam: queryParams){
      if (queryParam.startsWith(ROOM_NAME)) {
        // A parameter with no value, or no equals sign, names an empty room.
        String[] nameAndValue = queryParam.split("=", -1);
        return nameAndValue.length > 1 ? nameAndValue[1] : "";
      }
    }

    return null;
  }

  static void setChatRoom(String chatRoom) {
    mChatRoom = chatRoom;
  }

  static void setPushPendingDeepLink(PushMessage pushMessage) {
    mPushPendingDeepLink = pushMessage;
  }

  /**
   * Reading clears the slot, so each pending link is returned only once.
   */
  static PushMessage retrievePushPendingDeepLink() {
    PushMessage pushPendingDeepLink = mPushPendingDeepLink;
    mPushPendingDeepLink = null;

    return pushPendingDeepLink;
  }

  /**
   * Comparison ignores case. Throws if pushMessage is null.
   */
  static boolean isChatNotification(PushMessage pushMessage) {
    return "chat".equalsIgnoreCase(pushMessage.navigation);
  }

  static void onPushAvailable(PushMessage pushMessage) {
    mPushMessages.add(pushMessage);

    // A size of 1 means the queue was empty before this add, so no show chain is running and one
    // must be started. With larger sizes, the message waits for the running chain.
    if (mPushMessages.size() == 1) {
      // on first notification, show right away
      // if notification already showing fire up the queue further out
      PushNotificationHelper.handlePushNotifications(mShowingNotification == null ? 0 : InAppNotification.DISPLAY_INTERVAL);
    }
  }

  static void clearPushNotifications() {
    mPushMessages.clear();
  }
}
