/*
 * Ties one ActionBar tab to one fragment of class T shown in the activity's content view.
 * Selecting the tab adds the fragment under its tag, creating it by class name on first use, and
 * records the tab's title as MainActivity's current tab. Unselecting removes it, and reselecting
 * does nothing. The held fragment is kept between selections, so the same instance returns each
 * time.
 */
package com.privavio.vb;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;

public class TabBarListener<T extends Fragment> implements ActionBar.TabListener {
    private Fragment mFragment;
    private MainActivity mActivity;
    private String mTag;
    private Class<T> mClass;

    /**
     * The activity must be a MainActivity or the cast throws.
     */
    public TabBarListener(Activity activity, String tag, Class<T> clz) {
        mActivity = (MainActivity) activity;
        mTag = tag;
        mClass = clz;
        // A recreated activity (a rotation) has its fragments back from the manager, the one shown
        // among them: it is held here and taken out, as no tab is shown yet.
        FragmentManager fm = activity.getFragmentManager();
        mFragment = fm.findFragmentByTag(tag);
        if (mFragment != null) {
            fm.beginTransaction().remove(mFragment).commit();
            fm.executePendingTransactions();
        }
    }


    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.i(mTag, "RE Selected " + ft + " do NOTHING");
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        doit(tab, ft);

    }

    private void doit(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.i("DROP", "Select " + tab.getText() + mFragment + "  " + mTag);
        FragmentManager fm = mActivity.getFragmentManager();
        Fragment tagged = fm.findFragmentByTag(mTag);

        // A new fragment is made only when none is held and none is in the manager under this tag;
        // otherwise the held one is added again.
        if (mFragment == null && tagged == null) {
            Log.i("Drop", "mfragment=null " + mClass.getName());
            mFragment = Fragment.instantiate(mActivity, mClass.getName());
            ft.add(android.R.id.content, mFragment, mTag);
        } else {
            Log.i(mTag, "just add");
            ft.add(android.R.id.content, mFragment, mTag);
        }
        mActivity.setCurrentTab(tab.getText().toString());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.i("DROP", "tabremove");
        // Removes the held fragment but keeps the reference, so the next selection adds the same
        // instance.
        ft.remove(mFragment);
    }

}
