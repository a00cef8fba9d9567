/*
 * Support screen fragment that wires links for the community forum and FAQ (both opened in
 * WebWrapper), a feedback email, a contact page carrying the account's access token, and a
 * shortcut to app settings for granting permissions. It subscribes to the "CONNECTION_STATE"
 * exchanger so the whole view is enabled or disabled as connectivity changes. Each onResume checks
 * whether the diagnostics app is installed and points the diagnostics text and link either at
 * opening it or at its store page. onCreate and onCreateView create the shared myResourceUtils and
 * myCommonBehavior before any click handler can use them.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelix.acl.util.AndroidUtil;
import com.telvelix.phone.LibraryDomain.UI.Activities.WebWrapper;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SupportFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SupportFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private CommonBehaviorUtils myCommonBehavior;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private ResourcesUtils      myResourceUtils;
    /**
     * Holds the connection callback returned by enrollIfNotFound; it is passed back in on each
     * enrollCallbacks call.
     */
    private DataExchangerCallback myConnectionCallback;

    /**
     * The same package name that onResume passes as a literal to the utility methods.
     */
    final String DIAGNOSTICS_PACKAGE_NAME = "com.telvelix.fpdiagnostics";
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SupportFragment.
     */
    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        return fragment;
    }

    public SupportFragment() {
        // Required empty public constructor
    }

    /**
     * Returns true if the package manager knows the package. getApplicationInfo throws when the
     * package is not installed, and any exception maps to false.
     */
    boolean CheckApp(Context c, String packageName)
    {

        try
        {
            PackageManager pm  = c.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Starts whatever launch intent the package manager reports for the package.
     */
    void OpenApp(Context c, String packageName)
    {
        PackageManager manager = c.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        c.startActivity(i);
    }

    /**
     * Uses the market scheme when getPackageInfo finds the named package on the device, and
     * otherwise the Play Store web address; a package that is not installed gets the https details
     * page. The NEW_TASK flag lets a plain Context start the activity.
     */
    void OpenInStore(Context c, String packageName)
    {
        String openInfoInMarketUrl;
        try
        {
            c.getPackageManager().getPackageInfo(packageName, 0);
            openInfoInMarketUrl = "market://details?id=" + packageName;
        }
        catch (Exception e)
        {
            openInfoInMarketUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        Intent openInfoInMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openInfoInMarketUrl));
        openInfoInMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(openInfoInMarketIntent);
    }



    /**
     * Each update reads "M_CONNECTEDb" and enables or disables the fragment's view and all its
     * children. If the key is missing, the exception is printed and the view keeps its current
     * state.
     */
    public void enrollCallbacks()
    {
        myConnectionCallback =    DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment()).
                getOrCreate("CONNECTION_STATE").enrollIfNotFound(true,myConnectionCallback,new DataExchangerCallback(){
            @Override
            public void Modified(DataExchangeModified k)
            {
                // false when offline
                try
                {
                    boolean connected = k.getNew().getJson().getBoolean("M_CONNECTEDb");
                    AndroidUtil.setViewAndChildrenEnabled(getView(),connected);
                }  catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }) ;
    }

    /**
     * WebWrapper receives the page through the "title" and "url" extras.
     */
    void launchWebView(String title, String url) {
        Intent i = new Intent(getActivity(), WebWrapper.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        startActivity(i);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    public void onButtonPressed(Uri uri)
    {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here so the contact handler, which reads this field, finds it set before any
        // click.
        myResourceUtils = ResourcesUtils.access(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_support, container, false);
                myCommonBehavior = CommonBehaviorUtils.of(getActivity(),getActivity());
        // Reports this screen as "SUPPORT" each time the view is created.
        myCommonBehavior.reportScreen("SUPPORT");
        (view.findViewById(R.id.community_link)).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Builds a fresh ResourcesUtils on every click rather than using the
                        // field.
                        ResourcesUtils res = ResourcesUtils.access(getActivity());
                        String url =res.getString(R.string.forums_url);
                        launchWebView(res.getString(R.string.CommunityForum), url);
                    }
                });
        (view.findViewById(R.id.faq_link)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                launchWebView(getString(R.string.FAQ), getString(R.string.support_url));
            }
        });
        (view.findViewById(R.id.tell_us_link)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // The message/rfc822 type limits the choice to apps that handle email. If none
                    // exists, ActivityNotFoundException leads to the cannot-email alert.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
                    i.putExtra(Intent.EXTRA_SUBJECT, "");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    i.setType("message/rfc822");
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    myCommonBehavior.makeSimpleOkAlert(R.string.cannot_email_title_for_support,
                            R.string.cannot_email_msg_for_support).show();
                }
            }
        });
        (view.findViewById(R.id.email_behavior)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ResourcesUtils resources = myResourceUtils;
                    String url = resources.getString(R.string.telvelix_url_app_contact);
                    String title = resources.getString(R.string.contact_us_for_support);
                    // The token stays empty if any step of reading "ACCESS_DATA" fails, so the
                    // bare url opens. Otherwise a token "abc" yields the url followed by
                    // "?accessToken=abc".
                    String token = "";
                    try
                    {
                        DataExchanger d =  DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment()).getOrCreate(
                                "ACCESS_DATA");
                        JSONObject t = d.get().getJson();
                        token = t.getString("M_ACCESS_TOKEN");
                        token = "?accessToken="+token;
                    }    catch (Exception e)    {   e.printStackTrace();    }
                    launchWebView(title, url+token);
                }
                catch (Exception e)
                {
                    // Reached if a resource lookup or the web view launch throws, and shows the
                    // contact error alert.
                    myCommonBehavior.makeSimpleOkAlert( 0,R.string.contact_behavior_error).show();
                }

            }
        });


        (view.findViewById(R.id.diagnostics_permissions)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Targets this app's own details page in system settings, where permissions can be
                // granted.
                final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));

                // The dialog is not cancelable, so the user must choose: OK launches settings, and
                // Cancel only closes the dialog.
                final android.app.AlertDialog closureDiag =
                        new android.app.AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.permissions_instructions)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                getActivity().startActivity(intent);;
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();

                try{
                    // A failure to show the dialog is caught and printed rather than propagated.
                    closureDiag.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            });

        // Enrolled after all listeners are set up; later updates toggle the enabled state of the
        // view returned below.
        this.enrollCallbacks();

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Looked up through the activity's view tree, which includes this fragment's view once it
        // is attached.
        TextView diagnosticsMsg = (TextView) getActivity().findViewById(R.id.diagnostics_msg_tv);
        TextView diagnostics2 = (TextView) getActivity().findViewById(R.id.secondary_diagnostics_msg_tv);
        View viewDiagnosticsLink = getActivity().findViewById(R.id.diagnostics_link);

        // Rechecked on every resume, so returning from the store after installing switches the
        // link to opening the app.
        if (!com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil.CheckApp(getActivity(), "com.telvelix.fpdiagnostics"))
        {
            diagnosticsMsg.setText(R.string.get_diagnostics);
            diagnostics2.setText(R.string.get_diagnostics_sec);

            viewDiagnosticsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil.OpenInStore(getActivity(),"com.telvelix.fpdiagnostics");
                }
            });
        } else {

            diagnosticsMsg.setText(R.string.open_diagnostics);
            diagnostics2.setText(R.string.open_diagnostics_sec);

            viewDiagnosticsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil.OpenApp(getActivity(),"com.telvelix.fpdiagnostics");
                }
            });
        }
    }

    /**
     * Callback for interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
