package de.md.tourenapp.fragmente;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Back handling for fragments that keep their own (child) back stack.
 */
public class BackStackFragment {

    /**
     * Pops the child back stack of the innermost visible fragment that has one.
     *
     * @return true when a back stack was popped, false when the activity handles back itself
     */
    public static boolean handleBackPressed(FragmentManager fm) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.isVisible()) {
                FragmentManager childFm = fragment.getChildFragmentManager();
                if (handleBackPressed(childFm)) {
                    return true;
                }
                if (childFm.getBackStackEntryCount() > 0) {
                    childFm.popBackStack();
                    return true;
                }
            }
        }
        return false;
    }
}
