/*
 * Hosts the services list inside a tabbed ViewPager under a toolbar, and watches connection state
 * to show or hide an offline banner. onCreate sets the layout and locks portrait on releases below
 * API 26. It then creates the command helper, builds a pager adapter over a fixed fragment array
 * and links the tabs to the pager. The helper is created before the connection listener is
 * registered because the listener finds the banner through it. The exchange center used for that
 * listener is obtained when the object is constructed, before onCreate.
 */
package com.telvelix.phone.apilib.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.telvelix.phone.R;
import com.telvelix.phone.apilib.scs.ach.AndroidBindHelper;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ach.SpiceManagerNetRequester;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.apilib.ui.fragments.dependent.FpServicesListFragment;
import com.telvelix.phone.apilib.utilites.CommonBehaviorUtils;
import com.telvelix.phone.apilib.utilites.HumanReadableUtil;
import com.telvelix.phone.apilib.utilites.ProgressDialogHandler;
import com.telvelix.phone.apilib.utilites.ResourcesUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ManageServicesActivity  extends AppCompatActivity implements Syms, View.OnClickListener
{

    public final HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();

    /**
     * Created with this activity at construction; it supplies the tab titles.
     */
    public final ResourcesUtils myResourcesUtils =ResourcesUtils.access(this);
    public ArrayList<Map<String, Object>> mapper = new ArrayList<>();
    public List<JSONObject> myServices;
    public AndroidBindHelper myBinder;
    public ListView myListView;
    public ArrayAdapter<Map<String, Object>> myServiceListAdapter;
    public DataExchanger myVasListEx;
    public String myAccessToken;
    public SwipeRefreshLayout mySwipeRefreshLayout;
    public ProgressDialog myProgressDialog;
    public ProgressDialogHandler myProgressDialogHandler;
    public HashMap<String, View> mySkuToViewMap = new HashMap<>();


    public AlertDialog myAlertDialog;

    /**
     * Only myAccess is given a value in this declaration, at construction time; vas_access starts
     * null.
     */
    public DataExchangeCenter vas_access, myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());

    public DataExchangerCallback vas_list_responder, myConnectionCallback;
    public Runnable myRemoveDataExchangeCallbacks;
    public ArrayList<JSONObject> availJsonList;
    public ArrayAdapter<JSONObject> listAdapter;
    public ArrayList<JSONObject> subJsonList;
    public CommonBehaviorUtils myCommonBehavior = CommonBehaviorUtils.of(this);
    public DataExchangerCallback myVasListCallback;

    public SpiceManagerNetRequester myNetRequest;
    public AndroidCentralizedCommandHelper myHelper;

    @Override
    public void onClick(View v) {
        // Finishes the activity only when the clicked view is go_back_btn; any other id is
        // ignored.
        if (v.getId() == R.id.go_back_btn)
            finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_services);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must exist before the connection listener below is registered, since that listener looks
        // up the banner through it.
        myHelper = new AndroidCentralizedCommandHelper(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Unselected tab text is dark grey 0xFF353535 and the selected tab's text is opaque white.
        mTabLayout.setTabTextColors(0xFF353535, 0xFFFFFFFF);
        final ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
        FragmentManager manger = getSupportFragmentManager();
        // The array holds a single page and is built once per onCreate; getCount returns its
        // length, so the pager only asks for position 0.
        final Fragment frags[] = new Fragment[]{
                FpServicesListFragment.createFragment()
        };

        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position yet. After recreation, a restored fragment may be shown instead of the one
        // in frags.
        mViewPager.setAdapter(new FragmentPagerAdapter(manger) {
            @Override
            public int getCount() {
                return frags.length;
            }

            @Override
            public Fragment getItem(int position) {
                return frags[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 uses the first-tab string; with one page, case 1 and the default
                // branch are not reached.
                switch (position) {
                    case 0:
                        return myResourcesUtils.getString(R.string.manage_services_first_tab);
                    case 1:
                        return myResourcesUtils.getString(R.string.manage_services_second_tab);
                    default:
                        return super.getPageTitle(position);
                }
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        // Same listener pattern as the detail screen: "M_CONNECTEDb" in the new JSON hides or
        // shows the banner, and failures are printed with the view left unchanged. Unlike the
        // detail screen, it does not disable the other views.
        myConnectionCallback = myAccess.getOrCreate("CONNECTION_STATE").enrollIfNotFound(
                true, myConnectionCallback, new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified data_) {
                        try {
                            JSONObject jso_ = data_.getNew().getJson();
                            boolean isConnected = jso_.getBoolean("M_CONNECTEDb");
                            View v = (View) myHelper.findById(R.id.no_internet_display);
                            v.setVisibility(isConnected ? View.GONE : View.VISIBLE);
                        } catch (Exception x_) {
                            x_.printStackTrace();
                        }
                    }
                });
    }
}
