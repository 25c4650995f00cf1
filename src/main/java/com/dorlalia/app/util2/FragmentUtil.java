/*
 * Swaps the fragment shown in R.id.fragment_container. Both showFragment overloads forward to
 * showFragmentWithAnimation, and the first overload always animates.
 */
package com.dorlalia.app.util2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.dorlalia.app.R;

public class FragmentUtil {

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, boolean addToStack) {
        showFragmentWithAnimation(fragmentManager, fragment, addToStack, true);
    }

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, boolean addToStack, boolean showAnimation) {
        showFragmentWithAnimation(fragmentManager, fragment, addToStack, showAnimation);
    }

    public static void showFragmentWithAnimation(FragmentManager fragmentManager, Fragment fragment, boolean addToStack, boolean showAnimation) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A null fragment leaves the begun transaction uncommitted, so nothing changes.
        if(fragment != null) {
            if(showAnimation)
                transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);

            transaction.replace(R.id.fragment_container, fragment, fragment.getTag());
            if(addToStack) {
                Log.d("FragmentUtil", "showFragment: 3");
                transaction.addToBackStack(fragment.getTag());
            }
            // commitAllowingStateLoss lets the change run even after the activity has saved its
            // state. The cost is that the change can be lost when that state is restored.
            transaction.commitAllowingStateLoss();
        }

    }
}
