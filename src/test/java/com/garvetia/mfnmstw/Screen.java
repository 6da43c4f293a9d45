/*
 * Builds a text picture of a view tree for test output, one view per line, indented two spaces per
 * level of depth. Each line gives the class's simple name, then the id's entry name, quoted text
 * and drawable size where present. It ends with a hidden marker when the view is not visible.
 */
package com.garvetia.mfnmstw;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Prints what a started screen holds: its view tree, one view a line. */
public class Screen {

    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, "", out);
        System.out.print(out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        // Views without an id are skipped, because getResourceEntryName throws for ids that are
        // not resources.
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Intrinsic sizes are -1 for drawables without one, such as a plain colour.
            out.append(" image ").append(((ImageView) view).getDrawable().getIntrinsicWidth()).append('x')
                    .append(((ImageView) view).getDrawable().getIntrinsicHeight());
        }
        // INVISIBLE and GONE both print as hidden, and their children are still listed. For
        // example, a FrameLayout holding a TextView "Hi" gives "FrameLayout" and then "  TextView
        // \"Hi\"".
        out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
