/*
 * A wizard script, read from an XML resource named by "android.resource://<package>/xml/<name>":
 *
 * <WizardScript firstAction="a">
 *     <WizardAction id="a" uri="intent:#Intent;action=...;end">
 *         <result resultCode="150" action="c" />
 *         <result action="b" />   (no resultCode: the default branch)
 *     </WizardAction>
 * </WizardScript>
 *
 * Action ids are qualified with the script URI as "<scriptUri>#<id>".
 */
package com.google.android.wizardmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one script's actions keyed by qualified id, plus the qualified id of the first action. It
 * is built only through loadFromUri and is read-only afterwards.
 */
public class WizardScript {

    private final String mFirstActionId;
    private final Map<String, WizardAction> mActions;

    private WizardScript(String firstActionId, Map<String, WizardAction> actions) {
        mFirstActionId = firstActionId;
        mActions = actions;
    }

    public static WizardScript loadFromUri(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        String pkg = uri.getAuthority();
        try {
            // Uses the app's own Resources for its own package and asks the PackageManager for any
            // other package.
            Resources res = pkg.equals(context.getPackageName()) ? context.getResources()
                    : context.getPackageManager().getResourcesForApplication(pkg);
            // Returns 0 for a missing resource; getXml then throws Resources.NotFoundException,
            // which is wrapped below.
            int id = res.getIdentifier(uri.getLastPathSegment(), "xml", pkg);
            // try-with-resources closes the parser whether parsing returns or throws.
            try (XmlResourceParser parser = res.getXml(id)) {
                return parse(parser, uriString);
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException
                | XmlPullParserException | IOException e) {
            // Every load failure listed above reaches callers as an IllegalArgumentException that
            // names the script URI.
            throw new IllegalArgumentException("Cannot load wizard script " + uriString, e);
        }
    }

    /**
     * Walks the events once. id, uri and branches hold the WizardAction tag that is currently
     * open, each result tag adds to its branches, and the closing tag stores it. A later action
     * with the same id replaces an earlier one in the map.
     */
    private static WizardScript parse(XmlPullParser parser, String scriptUri)
            throws XmlPullParserException, IOException {
        String firstAction = null;
        Map<String, WizardAction> actions = new HashMap<>();
        String id = null;
        String uri = null;
        WizardBranchArray branches = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT;
                type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "WizardScript":
                        // A missing attribute is qualified as "<scriptUri>#null" by string
                        // concatenation.
                        firstAction = qualify(scriptUri, parser.getAttributeValue(null, "firstAction"));
                        break;
                    case "WizardAction":
                        id = qualify(scriptUri, parser.getAttributeValue(null, "id"));
                        uri = parser.getAttributeValue(null, "uri");
                        branches = new WizardBranchArray();
                        break;
                    case "result":
                        String target = qualify(scriptUri, parser.getAttributeValue(null, "action"));
                        String code = parser.getAttributeValue(null, "resultCode");
                        // A result without resultCode becomes the default branch.
                        if (code == null) {
                            branches.setDefaultAction(target);
                        } else {
                            // A non-numeric resultCode throws NumberFormatException, which
                            // loadFromUri's catch does not list.
                            branches.put(Integer.parseInt(code), target);
                        }
                        break;
                }
            } else if (type == XmlPullParser.END_TAG && "WizardAction".equals(parser.getName())) {
                actions.put(id, new WizardAction(id, scriptUri, uri, branches));
            }
        }
        return new WizardScript(firstAction, actions);
    }

    private static String qualify(String scriptUri, String name) {
        return scriptUri + "#" + name;
    }

    public WizardAction getFirstAction() {
        // Null when no parsed action carries the first-action id.
        return mActions.get(mFirstActionId);
    }

    /** The action that the given action branches to for the result code, or null. */
    public WizardAction getNextAction(String actionId, int resultCode) {
        WizardAction action = mActions.get(actionId);
        if (action == null) {
            return null;
        }
        // Branch targets were qualified with this script's URI, so the id that comes back is
        // looked up in this same map.
        String next = action.getBranches().getAction(resultCode);
        return next == null ? null : mActions.get(next);
    }
}
