/*
 * Support screen with links to a community forum, a FAQ, a feedback email, a contact page, the
 * app's permission settings and a separate diagnostics app. onCreate gets the ResourcesUtils
 * handle. onCreateView inflates the layout, reports the screen, sets a click listener on each link
 * and enrolls a "CONNECTION_STATE" callback that enables or disables the whole view tree. onResume
 * checks whether the diagnostics package is installed and points its link either at opening the
 * app or at its store page, so the choice is redone each time the screen comes back. The forum,
 * FAQ and contact pages open in WebWrapper through launchWebView.
 */
package com.telvelix.phone.apilib.ui.fragments.root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.phone.R;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.ui.activities.WebWrapper;
import com.telvelix.phone.apilib.utilites.CommonBehaviorUtils;
import com.telvelix.phone.apilib.utilites.ResourcesUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SupportFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SupportFragment extends Fragment
{
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public String mParam1;
    public String mParam2;
    public ResourcesUtils myResourceUtils;
    public OnFragmentInteractionListener mListener;
    public CommonBehaviorUtils myCommonBehavior;
    public DataExchangerCallback myConnectionCallback;

    /**
     * Package whose install state onResume checks; it is also passed to the open and store
     * helpers.
     */
    public final String DIAGNOSTICS_PACKAGE_NAME = "com.telvelix.fpdiagnostics";

    public SupportFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment SupportFragment.
     */
    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    /**
     * getApplicationInfo throws for a package that is not installed, so any exception yields
     * false; flag 0 asks for no extra data.
     */
    public boolean CheckApp(Context context, String packagename) {
        boolean appInstalled = false;
        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager().getApplicationInfo(packagename,
                    0);
            appInstalled = true;
        } catch (Exception e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    public void OpenApp(Context context, String packagename) {

        // Starts whatever launch intent the package manager reports for the package.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packagename);
        context.startActivity(i);
    }

    /**
     * Picks the link by install state: when getPackageInfo finds the package, a market-scheme link
     * is used; when it throws, a web store link is used.
     */
    public void OpenInStore(Context context, String packagename) {
        String url;
        try {
            context.getPackageManager().getPackageInfo(
                    packagename, 0);
            url = "market://details?id=" + packagename;
        } catch (Exception e) {
            // Package does not exist. Try to redirect user to Google Play
            url = "https://play.google.com/store/apps/details?id=" + packagename;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed when the given context is not an Activity, such as an application
        // context.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }

    public void enrollCallbacks() {

        // Passing the current field lets enrollIfNotFound reuse an enrolled callback instead of
        // adding another each time onCreateView runs.
        myConnectionCallback = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment()).getOrCreate("CONNECTION_STATE")
                .enrollIfNotFound(true, myConnectionCallback, new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified update) {
                        try {
                            boolean isConnected = update.getNew().getJson().getBoolean("M_CONNECTEDb");
                            // getView() is the view returned from onCreateView; a false
                            // "M_CONNECTEDb" disables it and all its children. Any exception, such
                            // as a missing key, is printed, and the views keep their current
                            // state.
                            AndroidUtil.setViewAndChildrenEnabled(getView(), isConnected);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    public void launchWebView(String title, String url) {
        // An explicit intent to WebWrapper that carries the page title and address as the "title"
        // and "url" extras.
        Intent intent = new Intent(getActivity(), WebWrapper.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the string lookups in the contact link's listener.
        myResourceUtils = ResourcesUtils.access(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        // The activity is passed as both arguments, and "SUPPORT" is reported each time the view
        // is created.
        myCommonBehavior = CommonBehaviorUtils.of(this.getActivity(), this.getActivity());
        myCommonBehavior.reportScreen("SUPPORT");

        view.findViewById(R.id.community_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ResourcesUtils handle is fetched again on each click rather than using the
                // field.
                ResourcesUtils res = ResourcesUtils.access(getActivity());
                String url = res.getString(R.string.forums_url);
                launchWebView(res.getString(R.string.CommunityForum), url);
            }
        });

        view.findViewById(R.id.faq_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebView(getString(R.string.FAQ), getString(R.string.faq_url));
            }
        });

        view.findViewById(R.id.tell_us_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SEND with type "message/rfc822" targets apps that handle email, with
                    // the recipient from a string resource and an empty subject and body. If no
                    // such app exists, startActivity throws ActivityNotFoundException and an OK
                    // alert is shown.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    emailIntent.setType("message/rfc822");
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    myCommonBehavior.makeSimpleOkAlert(R.string.cannot_email_title_for_support, R.string.cannot_email_msg_for_support)
                            .show();
                }
            }
        });

        view.findViewById(R.id.email_behavior).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String contactUrl = myResourceUtils.getString(R.string.telvelix_url_app_contact);
                    String title = myResourceUtils.getString(R.string.contact_us_for_support);
                    // Starts empty so the contact address is used unchanged when no token can be
                    // read.
                    String accessToken = "";

                    // Any failure reading the token, for example no data in "ACCESS_DATA" or a
                    // missing key, is printed and leaves the suffix empty. Example: token abc
                    // gives the contact address followed by "?accessToken=abc".
                    try {
                        DataExchangeCenter de = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment());
                        DataExchanger accessDE = de.getOrCreate("ACCESS_DATA");
                        Data data = accessDE.get();
                        accessToken = data.getJson().getString("M_ACCESS_TOKEN");
                        accessToken = "?accessToken=" + accessToken;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    launchWebView(title, contactUrl + accessToken);
                } catch (Exception ex) {
                    // Reached when a string lookup or the launch throws; the alert gets 0 as its
                    // title resource.
                    myCommonBehavior.makeSimpleOkAlert(0, R.string.contact_behavior_error)
                            .show();
                }
            }
        });

        view.findViewById(R.id.diagnostics_permissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intent for the system screen that shows this app's details and permissions; it
                // is started only if the user presses OK in the dialog below.
                final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));

                // Not cancelable, so the dialog closes only through OK, which opens settings, or
                // Cancel, which does nothing.
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.permissions_instructions)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivity().startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                try {
                    // A failure to show the dialog is printed instead of ending the click.
                    ad.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Enrolled after the listeners are set, so the callback can enable or disable the fully
        // wired view.
        enrollCallbacks();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // These views are looked up through the activity, so they must be in the activity's view
        // hierarchy by the time onResume runs.
        TextView diagnosticsTV = (TextView) getActivity().findViewById(R.id.diagnostics_msg_tv);
        TextView secondaryDiagnosticsTV = (TextView) getActivity().findViewById(R.id.secondary_diagnostics_msg_tv);
        View diagnosticsView = getActivity().findViewById(R.id.diagnostics_link);

        // Uses the static CheckApp of the utilities class, not this fragment's method of the same
        // name.
        if (com.telvelix.phone.apilib.utilites.AndroidUtil.CheckApp(getActivity(), DIAGNOSTICS_PACKAGE_NAME)) {
            diagnosticsTV.setText(R.string.open_diagnostics);
            secondaryDiagnosticsTV.setText(R.string.open_diagnostics_sec);
            // The listener is replaced on every resume, so installing or removing the diagnostics
            // app while away takes effect on return.
            diagnosticsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.telvelix.phone.apilib.utilites.AndroidUtil.OpenApp(getActivity(), DIAGNOSTICS_PACKAGE_NAME);
                }
            });
        } else {
            diagnosticsTV.setText(R.string.get_diagnostics);
            secondaryDiagnosticsTV.setText(R.string.get_diagnostics_sec);
            diagnosticsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.telvelix.phone.apilib.utilites.AndroidUtil.OpenInStore(getActivity(), DIAGNOSTICS_PACKAGE_NAME);
                }
            });
        }

    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the containing activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
