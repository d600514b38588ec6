/*
 * Shows two action-bar tabs, permits and inspections, each backed by a fragment placed in its own
 * container. setupFragments adds both fragments hidden in one transaction, reusing any the
 * fragment manager already holds under their tags so a recreated activity does not stack
 * duplicates. showFragment then hides the fragment recorded in mVisible and shows the chosen one.
 * onTabSelected maps tab position 0 to the permit fragment and 1 to the inspection fragment, and
 * the inspection fragment sits in a public static field shared across instances.
 */
package com.cytario.oregoninspectionrequest;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.cytario.oregoninspectionrequest.fragments.FragmentInspection;
import com.cytario.oregoninspectionrequest.fragments.FragmentPermit;

public class ActivityPermitInspection extends Activity implements ActionBar.TabListener {

    private ActionBar.Tab tabPermit, tabInspection;
    public static FragmentInspection fragmentInspection;
    private FragmentPermit fragmentPermit;
    /**
     * Fragment currently shown; null until the first showFragment call, which then has nothing to
     * hide.
     */
    private Fragment mVisible = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.txt_title_app));
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_permit_inspection);
        initialization();
    }

    private void initialization() {
        tabPermit = getActionBar().newTab();
        tabPermit.setText(getString(R.string.txt_tab_permits));
        tabInspection = getActionBar().newTab();
        tabInspection.setText(getString(R.string.txt_tab_inspections));
        tabPermit.setTabListener(this);
        tabInspection.setTabListener(this);
        // Adding the first tab selects it and calls onTabSelected before setupFragments has run,
        // so showFragment receives a null fragment and returns; the explicit showFragment below
        // does the first real display.
        getActionBar().addTab(tabPermit);
        getActionBar().addTab(tabInspection);
        setupFragments();
        showFragment(fragmentPermit);
    }

    private void setupFragments() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentPermit = (FragmentPermit) getFragmentManager().findFragmentByTag("FragmentPermit");
        if (fragmentPermit == null) {
            fragmentPermit = new FragmentPermit();
            fragmentTransaction.add(R.id.relativeLayoutPermit, fragmentPermit, "FragmentPermit");
        }
        fragmentTransaction.hide(fragmentPermit);

        fragmentInspection = (FragmentInspection) getFragmentManager().findFragmentByTag("FragmentInspection");
        if (fragmentInspection == null) {
            fragmentInspection = new FragmentInspection();
            fragmentTransaction.add(R.id.relativeLayoutInspection, fragmentInspection, "FragmentInspection");
        }
        fragmentTransaction.hide(fragmentInspection);

        fragmentTransaction.commit();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        if (tab.getPosition() == 0) {
            showFragment(fragmentPermit);
        } else if (tab.getPosition() == 1) {
            // The inspection fragment is flagged as visible before it is shown; the permit
            // fragment gets no such call.
            fragmentInspection.setUserVisibleHint(true);
            showFragment(fragmentInspection);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    public void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        if (mVisible != null) {
            fragmentTransaction.hide(mVisible);
        }
        fragmentTransaction.show(fragment).commit();
        mVisible = fragment;
    }

    /**
     * Up closes this activity; false is returned for every item, the home case included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
