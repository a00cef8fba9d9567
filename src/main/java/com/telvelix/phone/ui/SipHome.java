/*
 * Hosts a two-page ViewPager of conversations and contacts under tabs, plus a drawer run by
 * MenuDrawerHelper that the action bar home button toggles and back closes. showTab tracks which
 * tab's fragment is visible. It sends visibility changes to fragments that implement
 * ViewPagerVisibilityListener. A static reference to the live activity lets
 * displayGoogleAccountScreen show a dialog when called from code that has no activity.
 */
package com.telvelix.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telvelix.phone.R;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.service.AccountInfoUpdateService;
import com.telvelix.phone.service.PushNotificationFixerService;
import com.telvelix.phone.ui.calllog.ContactsListFragment;
import com.telvelix.phone.ui.menu.MenuDrawerHelper;
import com.telvelix.phone.ui.messages.ConversationsListFragment;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.ViewPagerVisibilityListener;

/**
 * The MESSAGING home (action com.telvelix.phone.ui.action.HOME_GLOBAL): the conversations and
 * contacts tabs, and the navigation drawer that MenuDrawerHelper fills with the account, its plan
 * usage and the menu entries. Started with EXIT set, it closes the app instead.
 */
public class SipHome extends AppCompatActivity {

    /** Calling-app mode: texts go to the phone's own messaging app. Off in the messaging app. */
    public static boolean showCallingAppUI = false;

    /**
     * Set in onCreate and cleared in onDestroy only by the same activity, so an older one being
     * destroyed does not clear a newer one's reference.
     */
    private static SipHome instance;

    private MenuDrawerHelper menuDrawerHelper;
    private ViewPager pager;
    /**
     * Tab last told it is visible; it starts at -1 so the first showTab always goes ahead.
     */
    private int visibleTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An EXIT request finishes before any layout or setup; onResume then returns on
        // isFinishing, and onDestroy leaves instance alone.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        instance = this;
        setContentView(R.layout.sip_home);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pager = findViewById(R.id.sip_home_pager);
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.sip_home_tabs);
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });

        // Needs TelveLixApiService.instance to exist by now.
        menuDrawerHelper = new MenuDrawerHelper(this, TelveLixApiService.instance.getService());
        MenuDrawerHelper.onCreateSetup();
        // the home screen's background work: the five-minute account info poll, and the push
        // heartbeat while the notification listener setting is on (as it is until turned off)
        AccountInfoUpdateService.enqueueWork(this, new Intent(this, AccountInfoUpdateService.class));
        if (DataStore.get(DataStore.Key.NOTIFICATION_LISTENER, true)) {
            startService(new Intent(this, PushNotificationFixerService.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent() calls see the newest intent; an EXIT extra finishes an
        // already running home screen.
        setIntent(intent);
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        MenuDrawerHelper.invalidate();
        // Called now and again after layout: on the first resume the page fragments may not be
        // added or have views yet, and showTab then leaves visibleTab unchanged so the posted
        // retry can succeed.
        showTab(pager.getCurrentItem());
        pager.post(() -> showTab(pager.getCurrentItem()));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
            MenuDrawerHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up button opens or closes the drawer instead of navigating up.
        if (item.getItemId() == android.R.id.home && menuDrawerHelper != null) {
            menuDrawerHelper.toggleView(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only the next press leaves.
        if (menuDrawerHelper != null && menuDrawerHelper.isOpen()) {
            menuDrawerHelper.toggleView(null);
        } else {
            super.onBackPressed();
        }
    }

    /** Tells the tab's fragment it is shown, and the one before it that it is hidden. */
    private void showTab(int position) {
        // A repeated call for the tab already visible does nothing.
        if (position == visibleTab) {
            return;
        }
        Fragment previous = tabFragment(visibleTab);
        if (previous instanceof ViewPagerVisibilityListener && previous.isAdded()) {
            ((ViewPagerVisibilityListener) previous).onVisibilityChanged(false);
        }
        Fragment current = tabFragment(position);
        // visibleTab moves only once the new fragment is ready; otherwise the old one has already
        // been told it is hidden, and a later call retries.
        if (current instanceof ViewPagerVisibilityListener && current.isAdded() && current.getView() != null) {
            ((ViewPagerVisibilityListener) current).onVisibilityChanged(true);
            visibleTab = position;
        }
    }

    private Fragment tabFragment(int position) {
        // -1 (no tab yet) gives null.
        if (position < 0) {
            return null;
        }
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.sip_home_pager + ":" + position);
    }

    /**
     * Asks the user to add a Google account (push messages need one); called when registering
     * for or sending a push fails.
     */
    public static void displayGoogleAccountScreen() {
        // Read once, so the posted code uses the same activity even if instance changes; with no
        // home screen the request is only logged.
        final SipHome home = instance;
        if (home == null) {
            Log.w("SipHome", "No home screen to ask for a Google account");
            return;
        }
        home.runOnUiThread(() -> {
            // The activity may start finishing before the posted code runs; then no dialog is
            // shown.
            if (home.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(home)
                    .setTitle(R.string.add_google_account_title)
                    .setMessage(R.string.add_google_account_text)
                    .setPositiveButton(R.string.add_account, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                        // Limits the account types offered to Google accounts.
                        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
                        home.startActivity(intent);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });
    }

    private class TabsAdapter extends FragmentPagerAdapter {
        TabsAdapter(FragmentManager fm) {
            // Only the visible page's fragment reaches RESUMED; the other stops at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is conversations and any other position is contacts; with a count of 2,
            // only 0 and 1 are asked for.
            return position == 0 ? new ConversationsListFragment() : new ContactsListFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_conversations : R.string.tab_contacts);
        }
    }
}
