/*
 * Routes incoming deep-link intents to screens of the home activity and to the React Native side.
 * processDeepLinkIntent checks the intent's data string against three URL patterns in turn:
 * tournament template, promo code and chat room. If none matches, it treats the text after the
 * last '=' as a keyword for mapWebLink, which either emits a device event or navigates the home
 * activity. Until setHomeScreenMounted(true) is called, an intent is only kept as pending, and the
 * no-argument processDeepLinkIntent replays it afterwards. All state is static and shared by every
 * caller.
 */
package com.lanravo.util.deeplink;

import android.content.Intent;
import android.os.Handler;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkHelper
{
    /**
     * Each pattern is used with find, so it may match anywhere in the URL. The tournament pattern
     * also needs a non-empty link and templateId followed by &text=.
     */
    public static final Pattern PROMO_CODE_PATTERN = Pattern.compile("\\?link=.*\\?code=");

    public static final Pattern CHAT_ROOM_PATTERN = Pattern.compile("\\?link=.*\\?roomName=");

    public static final Pattern TOURNAMENT_TEMPLATE_PATTERN = Pattern.compile("\\?link=.+?\\?templateId=.+?\\&text=.*");

    public static final String HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK = "HighlightTournamentFromDeepLink";

    public static final String SKZ_DEEP_LINK_TROPHIES = "showTrophies";
    public static final String SKZ_DEEP_LINK_INVITE = "showInviteFriend";
    public static final String SKZ_DEEP_LINK_LEADERBOARDS = "showLeaderboards";
    public static final String SKZ_DEEP_LINK_CHAT = "showChat";
    public static final String SKZ_DEEP_LINK_CHAT_FRIENDS = "showChatFriends";
    public static final String SKZ_DEEP_LINK_MATCH_SELECT = "matchSelect";
    public static final String SKZ_DEEP_LINK_STORE = "showStore";

    // Web link host waiting to be mapped by processPendingDeepLinkHost
    public static String pendingDeepLinkHost;

    private static Intent deepLinkIntent;
    private static Intent pendingDeepLinkIntent;
    /**
     * Set only through setHomeScreenMounted. While it is false, intents are parked in
     * pendingDeepLinkIntent.
     */
    private static boolean isHomeScreenReady = false;

    /**
     * Refreshed on each processDeepLinkIntent call and used by the tournament and fallback paths.
     */
    private static HomeActivity mHomeActivity;

    public static void processDeepLinkIntent(Intent deepLinkIntent)
    {
        DeepLinkHelper.deepLinkIntent = deepLinkIntent;
        String baseUrl = DeepLinkHelper.deepLinkIntent.getDataString();
        mHomeActivity = HomeActivity.getHomeActivity();

        // Only the newest intent is kept; an earlier pending one is replaced.
        if (!isHomeScreenReady)
        {
            DeepLinkHelper.pendingDeepLinkIntent = deepLinkIntent;
        }
        else
        {
            pendingDeepLinkIntent = null;
            // These run before the pattern checks, so every branch, including an unknown keyword,
            // first closes open modals and the side menu.
            HomeActivity.emitRCTDeviceEvent("closeOpenModals");
            mHomeActivity.toggleSideMenuDrawer("close");
            // The first matching pattern wins, so a URL that fits both the tournament and promo
            // forms is treated as a tournament.
            if (TOURNAMENT_TEMPLATE_PATTERN.matcher(baseUrl).find())
            {
                highlightTournamentWithDeepLink(baseUrl);
            }
            else if (PROMO_CODE_PATTERN.matcher(baseUrl).find())
            {
                // parsePromoCodeData is called twice on the same URL; index 0 is the event name
                // and index 1 is the code.
                HomeActivity.emitRCTDeviceEvent(parsePromoCodeData(baseUrl)[0], parsePromoCodeData(baseUrl)[1]);
            }
            else if (CHAT_ROOM_PATTERN.matcher(baseUrl).find())
            {
                showChatMenuWithRoom(baseUrl);
            }
            else
            {
                mapWebLink(parseParam(baseUrl));
            }
        }
    }

    private static void showChatMenuWithRoom(String baseUrl)
    {
        // The room name is everything after the last '='. For example,
        // "...?link=chat?roomName=lobby" gives "lobby".
        String chatRoomName = baseUrl.substring(baseUrl.lastIndexOf("=") + 1);

        WritableMap chatMap = new WritableNativeMap();
        chatMap.putString("chatRoomName", chatRoomName);
        HomeActivity.emitRCTDeviceEvent("ShowChatMenu", chatMap);
    }

    private static String[] parsePromoCodeData(String baseUrl)
    {
        String rctEvent = "";
        // Captures the text between ?link= and ?code=, dropping one trailing slash, and the loop
        // keeps the last match. For example, "...?link=showStore/?code=ABC" yields event
        // "showStore" and code "ABC". With no match, the event stays empty.
        Pattern eventPattern = Pattern.compile(Pattern.quote("?link=") + "(.*?)/?" + Pattern.quote("?code="));
        Matcher eventMatcher = eventPattern.matcher(baseUrl);
        while (eventMatcher.find())
        {
            rctEvent = eventMatcher.group(1);
        }

        String promoCode = baseUrl.substring(baseUrl.lastIndexOf("=") + 1);
        String[] codeData = new String[2];
        codeData[0] = rctEvent;
        codeData[1] = promoCode;

        return codeData;
    }

    private static void highlightTournamentWithDeepLink(String baseUrl)
    {
        String templateIdString = "";
        String eventText;

        mHomeActivity.clearFragments();

        // The loop keeps the last match. For example, "?link=t?templateId=42&text=Win%20big" gives
        // id 42 and, after decoding, the text "Win big". A non-numeric id makes parseInt throw
        // NumberFormatException.
        Pattern templateIdPattern = Pattern.compile(Pattern.quote("?templateId=") + "(.*?)" + Pattern.quote("&text="));
        Matcher templateIdMatcher = templateIdPattern.matcher(baseUrl);
        while (templateIdMatcher.find())
        {
            templateIdString = templateIdMatcher.group(1);
        }

        String encodedText = baseUrl.substring(baseUrl.lastIndexOf("=") + 1);
        try
        {
            eventText = URLDecoder.decode(encodedText, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // If decoding fails, the raw encoded text is sent instead.
            eventText = encodedText;
            e.printStackTrace();
        }

        WritableMap tempMap = new WritableNativeMap();
        tempMap.putInt("id", Integer.parseInt(templateIdString));
        tempMap.putString("text", eventText);

        HomeActivity.emitRCTDeviceEvent(HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK, tempMap);
    }

    /**
     * Replays the parked intent once the home screen is ready and does nothing otherwise. The
     * replay clears the pending slot when it runs.
     */
    public static void processDeepLinkIntent()
    {

        if (!isHomeScreenReady || pendingDeepLinkIntent == null)
        {
            return;
        }
        processDeepLinkIntent(pendingDeepLinkIntent);
    }

    /**
     * Returns the whole URL when it has no '=', because lastIndexOf gives -1 and substring then
     * starts at 0.
     */
    private static String parseParam(String url)
    {
        return url.substring(url.lastIndexOf("=") + 1);
    }

    /**
     * Unknown keywords send the user home and drop any pending intent.
     */
    public static void mapWebLink(String event)
    {
        switch (event)
        {
        case SKZ_DEEP_LINK_TROPHIES:
            launchIntent("Trophies");
            break;
        case SKZ_DEEP_LINK_INVITE:
            launchIntent("Friends");
            break;
        case SKZ_DEEP_LINK_LEADERBOARDS:
            HomeActivity.emitRCTDeviceEvent("PopMainNavigatorToRoot");
            HomeActivity.getHomeActivity().clearFragmentsForLeague();
            ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.LEAGUES);
            break;
        case SKZ_DEEP_LINK_CHAT:
            // NO PARAMS
            HomeActivity.emitRCTDeviceEvent("ShowChatMenu", new WritableNativeMap());
            break;
        case SKZ_DEEP_LINK_CHAT_FRIENDS:
            // NO PARAMS
            HomeActivity.emitRCTDeviceEvent("ShowChatFriends", new WritableNativeMap());
            break;
        case SKZ_DEEP_LINK_MATCH_SELECT:
            launchIntent("Play");
            break;
        case SKZ_DEEP_LINK_STORE:
            launchIntent("Store");
            break;
        default:
            if (mHomeActivity != null)
            {
                mHomeActivity.gotoHome();
            }
            pendingDeepLinkIntent = null;
            break;
        }
    }

    private static void launchIntent(String target)
    {
        // Navigation is skipped when there is no activity or it is finishing, but both stored
        // intents are cleared either way.
        if (HomeActivity.getHomeActivity() != null && !HomeActivity.getHomeActivity().isFinishing())
        {
            HomeActivity.emitRCTDeviceEvent("popToHome");
            HomeActivity.getHomeActivity().gotoDestination(target, null, null);
        }
        pendingDeepLinkIntent = null;
        deepLinkIntent = null;
    }

    public static void setHomeScreenMounted(boolean isHomeMounted)
    {
        isHomeScreenReady = isHomeMounted;
    }

    /**
     * processPendingDeepLinkHost - maps the pending web link host, after a
     * short delay behind a progress dialog when hasLogin is true
     * 
     * @param hasLogin
     *            whether to delay the mapping behind a progress dialog
     */
    public static void processPendingDeepLinkHost(boolean hasLogin)
    {
        // With hasLogin, the mapping waits 3000 ms behind a progress dialog; without it, the
        // mapping runs immediately.
        if (hasLogin)
        {
            if (pendingDeepLinkHost != null)
            {
                // Show progress dialog
                ProgressModalDialog.show(HomeActivity.getHomeActivity().getHomeFragmentManager());

                // Add a 3 second delay before mapping the link
                final Handler handler = new Handler();
                // new Handler() binds to the calling thread's Looper, so this method must be
                // called on a thread that has one, such as the main thread.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
                        // The host is checked again because an immediate call with hasLogin false,
                        // or an earlier delayed run, may already have mapped and cleared it. Two
                        // delayed calls therefore map it once.
                        if (pendingDeepLinkHost != null)
                        {
                            mapWebLink(pendingDeepLinkHost);
                            pendingDeepLinkHost = null;
                        }
                    }

                }, 3000);
            }
        }
        else
        {
            if (pendingDeepLinkHost != null)
            {
                mapWebLink(pendingDeepLinkHost);
                pendingDeepLinkHost = null;
            }
        }
    }
}
