/*
 * Shows one user's or one group's page as two swipeable tabs, images first and profile second,
 * kept in step through the action bar tab listener and the pager's page listener. The user or
 * group id, the group flag and the update flag come from the launching intent and are passed to
 * the page fragments when the adapter creates them. The options menu is rebuilt for whichever page
 * is current, and each item click is forwarded to that page's live fragment.
 */
package com.calretra.bdbdroid.activity.userorgroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;

public class UserOrGroupActivity extends BaseActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

    /**
     * Tab title for the profile page; falls back to the profile string when the intent carries no
     * name.
     */
    String displayName;
    long id;
    boolean isGroup = false;
    /**
     * Passed to the images page; when true, that page fetches from the server as soon as it is
     * created.
     */
    boolean update;

    /**
     * Read only when the profile menu is rebuilt; the Add item appears after the next
     * invalidateOptionsMenu.
     */
    public boolean showAddUserItem = false;

    MyAdapter adapter;
    private ViewPager pager;
    /**
     * Ids 0 and 1 must match the ids UserOrGroupImagesFragment checks, since the clicked item is
     * forwarded to it unchanged.
     */
    private static final int REFRESH_MENU_ITEM = 0;
    private static final int MARK_AS_SEEN_MENU_ITEM = 1;
    private static final int ADD_MENU_ITEM = 2;
    private static final int REFRESH_MENU_ITEM_PROFILE = 4;
    private static final int MENU_ITEM_HIDDEN = MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_WITH_TEXT;
    private static final int MENU_ITEM_SHOWING = MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The progress feature must be requested before the content view is set.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_or_group);
        setSupportProgressBarIndeterminateVisibility(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A "userid" extra wins; otherwise "groupid" is read and the page is treated as a group.
        // With neither extra, id stays -1 and isGroup is still true.
        id = getIntent().getLongExtra("userid", -1);
        if (id == -1) {
            id = getIntent().getLongExtra("groupid", -1);
            isGroup = true;
        }
        displayName = getIntent().getStringExtra("displayname");
        if (displayName == null) {
            displayName = getString(R.string.profile);
        }
        update = getIntent().getBooleanExtra("update", false);
        adapter = new MyAdapter(getSupportFragmentManager());
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        pager = (ViewPager) findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both fragments alive while swiping, so
        // getActiveFragment can find either one.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        ActionBar.Tab tab = getSupportActionBar().newTab();
        tab.setText(getString(R.string.images));
        tab.setIcon(R.drawable.ic_menu_camera);
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

        tab = getSupportActionBar().newTab();
        if (displayName != null) {
            tab.setText(displayName);
        } else {
            tab.setText(getString(R.string.profile));
        }
        tab.setIcon(R.drawable.ic_menu_info_details);
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

    }


    /**
     * Builds the two pages: position 0 is the images fragment, position 1 the profile fragment.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new UserOrGroupImagesFragment(id, isGroup, update);
            } else {
                return new UserOrGroupProfileFragment(id, isGroup);
            }
        }

        /**
         * Finds the live fragment by the "android:switcher:<pager id>:<position>" tag
         * FragmentPagerAdapter gives its pages; for example, position 1 in a pager with id 7 gives
         * "android:switcher:7:1". The result is null if that page has not been created yet.
         */
        public Fragment getActiveFragment(ViewPager container, int position) {
            String name = makeFragmentName(container.getId(), position);
            return getSupportFragmentManager().findFragmentByTag(name);
        }

        private String makeFragmentName(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + index;
        }
    }


    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the selected tab in step when the user swipes between pages.
     */
    public void onPageSelected(int position) {
        getSupportActionBar().setSelectedNavigationItem(position);
    }

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A tab click moves the pager and rebuilds the menu for the new page.
     */
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
        invalidateOptionsMenu();
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        menu.clear();
        if (pager.getCurrentItem() == 0) {
            setImagesMenu(menu);
        } else {
            setProfileMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void setImagesMenu(final Menu menu) {
        menu.add(0, REFRESH_MENU_ITEM, 0, R.string.refresh).setIcon(R.drawable.ic_menu_refresh)
                .setShowAsAction(MENU_ITEM_SHOWING);
        menu.add(0, MARK_AS_SEEN_MENU_ITEM, 0, R.string.mark_all_as_seen)
                .setIcon(R.drawable.ic_menu_view).setShowAsAction(MENU_ITEM_SHOWING);
    }

    public void setProfileMenu(final Menu menu) {
        menu.add(0, REFRESH_MENU_ITEM_PROFILE, 0, R.string.refresh).setIcon(R.drawable.ic_menu_refresh)
                .setShowAsAction(MENU_ITEM_SHOWING);
        if (showAddUserItem) {
            menu.add(0, ADD_MENU_ITEM, 0, R.string.add).setIcon(R.drawable.ic_menu_invite)
                    .setShowAsAction(MENU_ITEM_SHOWING);
        }
    }

    /**
     * The four page items are not handled here; each is passed to the fragment of the current
     * page, which decides what to do.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case REFRESH_MENU_ITEM:
                ((SherlockFragment) adapter.getActiveFragment(pager, pager.getCurrentItem())).onOptionsItemSelected(item);
                handled = true;
                break;
            case MARK_AS_SEEN_MENU_ITEM:
                ((SherlockFragment) adapter.getActiveFragment(pager, pager.getCurrentItem())).onOptionsItemSelected(item);
                handled = true;
                break;
            case ADD_MENU_ITEM:
                ((SherlockFragment) adapter.getActiveFragment(pager, pager.getCurrentItem())).onOptionsItemSelected(item);
                handled = true;
                break;
            case REFRESH_MENU_ITEM_PROFILE:
                ((SherlockFragment) adapter.getActiveFragment(pager, pager.getCurrentItem())).onOptionsItemSelected(item);
                handled = true;
                break;
            // Up goes back to MainActivity, and CLEAR_TOP removes the activities stacked above it.
            case android.R.id.home:
                final Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;

    }
}
