/*
 * Turns a link string into navigation on MainActivity. For links starting with SCHEME, the prefix
 * is removed, the rest is split into path segments, and the first one or two segments choose a tab
 * switch or an activity launch. Links starting with http open in a web view through TermsLauncher,
 * and anything else is ignored.
 */
package com.dorlalia.app.util;

import android.content.Intent;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.helper.TermsLauncher;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.ui.main.user.ReferralActivity;
import com.dorlalia.app.ui.module.dorlalia.DorlaLiaModuleActivity;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkRouter {

    public final static String SCHEME = "app://company.example/";

    /**
     * Returns the empty string, never null, for an index outside the list, so the switches below
     * fall through when a segment is missing.
     */
    private static String getSegment(List<String> list, int index) {
        String result = "";
        if (ListUtils.isNotEmpty(list) && index < list.size() && index >= 0) {
            result = list.get(index);
        }
        return result;
    }

    /**
     * Collects each occurrence, within path, of every non-empty part, in the order of the split
     * parts. For example, "studio/42" splits into "studio" and "42", and each is found once,
     * giving ["studio", "42"].
     */
    private static List<String> splitSegments(String path) {
        List<String> result = new ArrayList<>();
        String[] segments = path.split("/");
        for (int i = 0; i < segments.length; i++){
            // An empty segment (from a leading or doubled "/") would match at every index forever
            if (segments[i].isEmpty()) continue;
            int start = -1;
            // Each match moves the search start two characters past the found position
            while ((start = path.indexOf(segments[i], start + 1)) != -1) {
                result.add(path.substring(start, start + segments[i].length()));
                start++;
            }
        }
        return result;
    }

    /**
     * Opens the screen for an app deep link, or a web view for an http(s) address.
     */
    public static void route(MainActivity activity, String deepLinkUrl) {
        if (deepLinkUrl == null) {
            return;
        }
        if (deepLinkUrl.startsWith(SCHEME)) {
            String path = deepLinkUrl.substring(SCHEME.length());
            List<String> segments = splitSegments(path);
            // An unknown or missing first segment matches no case, so the link does nothing.
            switch (getSegment(segments, 0)) {
                case "user_profile" :
                    // The user tab is selected before the second segment is read, so user_profile
                    // alone or with an unknown second segment still switches tabs.
                    activity.selectTab(R.id.tab_user);
                    switch (getSegment(segments, 1)) {
                        case "personal_info" :
                            // The profile opens only when UserSession has a current user;
                            // otherwise the link only selects the tab.
                            if (UserSession.getCurrentUser() != null) {
                                UserSession.openUserProfile(activity);
                            }
                            break;
                        case "referral" :
                            Intent intent = new Intent(activity, ReferralActivity.class);
                            activity.startActivity(intent);
                            break;
                    }
                    break;
                case "activity" :
                    activity.selectTab(R.id.tab_activity);
                    break;
                case "session" :
                    // The segment after session is passed as the id, and a link with no id passes
                    // the empty string.
                    String sessionId = getSegment(segments, 1);
                    if (sessionId != null) {
                        SessionHelper.openSessionById(activity, sessionId);
                    }
                    break;
                case "studio" :
                    String studioId = getSegment(segments, 1);
                    if (studioId != null) {
                        StudioHelper.openStudioById(activity, studioId);
                    }
                    break;
                case "fitness" :
                    switch (getSegment(segments, 1)) {
                        case "feature" :
                            Intent intent = new Intent(activity, DorlaLiaModuleActivity.class);
                            // fitness and beauty open the same DorlaLiaModuleActivity, told apart
                            // only by SERVICE_TYPE_ID 1 or 2.
                            intent.putExtra("SERVICE_TYPE_ID", 1);
                            activity.startActivity(intent);
                            break;
                    }
                    break;
                case "beauty" :
                    switch (getSegment(segments, 1)) {
                        case "feature" :
                            Intent intent = new Intent(activity, DorlaLiaModuleActivity.class);
                            intent.putExtra("SERVICE_TYPE_ID", 2);
                            activity.startActivity(intent);
                            break;
                    }
                    break;
            }
        } else if (deepLinkUrl.startsWith("http")) {
            TermsLauncher.openWebView(activity, null, deepLinkUrl);
        }
    }
}
