/*
 * Hosts the screen for managing services: a white-titled toolbar and a tab strip over a ViewPager
 * whose only page is FpServicesListFragment. The tabs take their labels from the adapter's page
 * titles. A CONNECTION_STATE listener, enrolled at the end of onCreate, shows or hides the
 * no-internet view as connectivity changes.
 */
package com.telvelix.phone.LibraryDomain.UI.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.UI.Fragments.Dependent.FpServicesListFragment;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ProgressDialogHandler;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.aclApiFoundation.AclApiService;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.SpiceManagerNetRequester;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, where a click on go_back_btn closes the screen.
 */
public class ManageServicesActivity extends AppCompatActivity implements Syms, View.OnClickListener {
    private AndroidBindHelper myBinder;

    private ListView myListView;
    private String myAccessToken;
    private List<JSONObject> myServices;
    private DataExchangeCenter vas_access;
    private DataExchanger myVasListEx;
    private SwipeRefreshLayout mySwipeRefreshLayout;


    private DataExchangerCallback vas_list_responder;

    private AndroidCentralizedCommandHelper myHelper;
    private SpiceManagerNetRequester myNetRequest;
    private TypedCommandFactory<AndroidCentralizedCommandHelper, SpiceManagerNetRequester> myFactory;
    private SpiceManager spiceManager = new SpiceManager(AclApiService.class);

    private ArrayAdapter<JSONObject> listAdapter;
    private ArrayList<JSONObject> availJsonList;
    private ArrayList<JSONObject> subJsonList;
    private ArrayAdapter<Map<String, Object>> myServiceListAdapter;
    private ArrayList<Map<String, Object>> mapper = new ArrayList<Map<String, Object>>();

    private AlertDialog myAlertDialog;
    private ProgressDialogHandler myProgressDialogHandler;
    /**
     * Built at construction and bound to this activity.
     */
    private CommonBehaviorUtils myCommonBehavior = CommonBehaviorUtils.of(this);
    private ProgressDialog myProgressDialog;

    private HashMap<String, View> mySkuToViewMap = new HashMap<String, View>();

    private Runnable myRemoveDataExchangeCallbacks;

    private final HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();

    /**
     * Exchange center scoped to this activity through the Activity flag; onCreate registers the
     * connection listener on it.
     */
    private DataExchangeCenter myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());

    /**
     * Passed back to enrollIfNotFound so a callback already enrolled can be reused rather than
     * added again.
     */
    private DataExchangerCallback myConnectionCallback;

    private DataExchangerCallback myVasListCallback;

    private final ResourcesUtils myResourcesUtils = ResourcesUtils.access(this);


    @Override
    public void onClick(View v) {
        // Only the go_back_btn id closes the screen; any other view id is ignored.
        if (v.getId() == R.id.go_back_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_services);

        // Created first because the connection callback looks up the no-internet view through
        // myHelper.findById.
        myHelper = new AndroidCentralizedCommandHelper(this);

        Toolbar t_bar1 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t_bar1);
        final int bar_color = Color.WHITE;
        t_bar1.setTitleTextColor(bar_color);

        t_bar1.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        final int text_color = 0xFF353535;
        // Unselected tabs use the dark text_color and the selected tab uses the same white as the
        // toolbar title.
        tabLayout.setTabTextColors(text_color, bar_color);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The page count is this array's length, so with one fragment only position 0 is shown.
        final Fragment[] fragmentArray = { FpServicesListFragment.createFragment() };
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {

            @Override
            public int getCount() {

                return fragmentArray.length;
            }

            @Override
            public Fragment getItem(int position) {

                return fragmentArray[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {

                // Titles come from string resources by position; a position with no case falls
                // back to the superclass title.
                switch (position) {
                    case 0:
                        return myResourcesUtils.getString(R.string.manage_services_first_tab);
                    case 1:
                        return myResourcesUtils.getString(R.string.manage_services_second_tab);
                }

                return super.getPageTitle(position);
            }
        });
        // Builds one tab for each adapter page, labelled with getPageTitle, and keeps tab
        // selection and paging in sync.
        tabLayout.setupWithViewPager(viewPager);
        myConnectionCallback = myAccess.getOrCreate("CONNECTION_STATE")
                .enrollIfNotFound(true, myConnectionCallback, new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified changes) {
                        try {
                            // A false M_CONNECTEDb shows the no-internet view and true hides it.
                            // Unlike the details screen, it doesn't disable other views. A missing
                            // key is only logged.
                            boolean connected = changes.getNew().getJson().getBoolean("M_CONNECTEDb");
                            ((View) myHelper.findById(R.id.no_internet_display)).setVisibility(connected ? View.GONE : View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
