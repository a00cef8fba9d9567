/*
 * Builds one tutorial slide from values that the static factories pack into the argument Bundle.
 * onCreate copies those arguments into public fields. onCreateView then inflates the chosen
 * layout, fills in the title, the HTML description and the image, wires the activation button for
 * one specific title, and can run the banner animation. The banner container lives in a static
 * field, so every instance shares the container from the most recent inflation that looked it up.
 */
package com.telvelix.phone.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.utils.tracking.FirebaseTracking;

public class CustomTutorialFragment extends Fragment {

    /**
     * Keys shared by the factories and onCreate; if a key is renamed on only one side, that field
     * silently keeps its default.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_DESC = "desc";
    public static final String ARG_DRAWABLE = "drawable";
    public static final String ARG_LAYOUT_RES_ID = "layoutResId";
    public static final String SHOW_BANNER = "showBanner";
    public static final String SHOW_GIF = "showGif";

    public int layoutResId;
    public String title;
    public String description;
    public int imageID;
    public boolean showBanner;
    public boolean showGif;

    /**
     * Static, and overwritten by every onCreateView whose layout is not tutorial_fragment_2, so
     * all slides see the container inflated last.
     */
    public static LinearLayout whatsNewLL;


    /**
     * Only the layout id is stored, so after onCreate title and description are null, imageID is 0
     * and both flags are false.
     */
    public static CustomTutorialFragment newInstance(int layoutResId) {
        CustomTutorialFragment sampleSlide = new CustomTutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }

    public static CustomTutorialFragment newInstance(int layoutResId, boolean showBanner) {
        CustomTutorialFragment sampleSlide = new CustomTutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        args.putBoolean(SHOW_BANNER, showBanner);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }

    /**
     * title and desc must be non-null because toString is called on them; SHOW_GIF is not stored,
     * so showGif reads false.
     */
    public static CustomTutorialFragment newInstance(int layoutResId, CharSequence title, CharSequence desc, @DrawableRes int drawable, boolean showBanner) {
        CustomTutorialFragment sampleSlide = new CustomTutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        args.putString(ARG_TITLE, title.toString());
        args.putString(ARG_DESC, desc.toString());
        args.putInt(ARG_DRAWABLE, drawable);
        args.putBoolean(SHOW_BANNER, showBanner);

        sampleSlide.setArguments(args);
        return sampleSlide;
    }

    /**
     * No drawable is stored here, so imageID reads 0 after onCreate.
     */
    public static CustomTutorialFragment newInstance(int layoutResId, CharSequence title, CharSequence desc, boolean showGif, boolean showBanner) {
        CustomTutorialFragment sampleSlide = new CustomTutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        args.putString(ARG_TITLE, title.toString());
        args.putString(ARG_DESC, desc.toString());
        args.putBoolean(SHOW_GIF, showGif);
        args.putBoolean(SHOW_BANNER, showBanner);

        sampleSlide.setArguments(args);
        return sampleSlide;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a layout id every field keeps its Java default; keys missing from the Bundle
        // come back as null, 0 or false.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
            title = getArguments().getString(ARG_TITLE);
            description = getArguments().getString(ARG_DESC);
            imageID = getArguments().getInt(ARG_DRAWABLE);
            showBanner = getArguments().getBoolean(SHOW_BANNER);
            showGif = getArguments().getBoolean(SHOW_GIF);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(layoutResId, container, false);
        // tutorial_fragment_2 is returned as inflated, with none of its views looked up, and
        // whatsNewLL keeps the value an earlier slide stored.
        if (layoutResId != R.layout.tutorial_fragment_2) {
            TextView titleTxt = (TextView) view.findViewById(R.id.tutorial_title);
            TextView descTxt = (TextView) view.findViewById(R.id.tutorial_description);
            ImageView image = (ImageView) view.findViewById(R.id.tutorial_image);
            Button visitFreedomShopBtn = (Button) view.findViewById(R.id.visit_freedomshop_btn);
            whatsNewLL = (LinearLayout) view.findViewById(R.id.thanks_for_updating_ll);

            titleTxt.setText(title);
            // The description is parsed as HTML, so markup in the string renders as styling rather
            // than as literal tags.
            descTxt.setText(Html.fromHtml(description));

            // The GIF goes through Glide bound to this fragment's lifecycle; otherwise the static
            // drawable from imageID is used.
            if (showGif)
                Glide.with(this).load(R.drawable.hugebanana).into(image);
            else
                image.setImageResource(imageID);

            // Token storage needs an activity; when none is attached, the button keeps whatever
            // visibility the layout gave it.
            if (getActivity() != null) {
                SharedPreferencesAuthTokenStorage store = new SharedPreferencesAuthTokenStorage(getActivity());


                // Only the slide whose title equals this exact literal shows the button; every
                // other slide hides it.
                if (title.equals("Device Protection Plus")) {
                    visitFreedomShopBtn.setVisibility(View.VISIBLE);


                    visitFreedomShopBtn.setText("Activate");
                    visitFreedomShopBtn.setOnClickListener((View view1) -> {
                        FirebaseTracking.reportButtonClick(getActivity(), "protection_slide_onbrd_activate_tap");
                        // The source tag follows the app type: MESSAGING gives
                        // ?utm_source=Messaging, OTT gives ?utm_source=OTT, and any other type
                        // gives ?utm_source=UNREAL.
                        String campaign = FpopApp.appType.equals(FpopApp.AppType.MESSAGING) ? "?utm_source=Messaging"
                                : FpopApp.appType.equals(FpopApp.AppType.OTT) ? "?utm_source=OTT" : "?utm_source=UNREAL";

                        // For OTT this yields warranty_url +
                        // "?utm_source=OTT&utm_medium=Android&utm_campaign=Tutorial&utm_term=Protection_Plus&accessToken="
                        // + token, with the token read at click time.
                        String url = getActivity().getResources().getString(R.string.warranty_url) + campaign +
                                "&utm_medium=Android&utm_campaign=Tutorial&utm_term=Protection_Plus" + String.format("&accessToken=%s", store.getAccessToken());

                        // ACTION_VIEW lets the system pick the app that opens the URL.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getActivity().startActivity(i);
                    });
                } else {
                    visitFreedomShopBtn.setVisibility(View.GONE);
                }
            }

            // Starts hidden; the slide-in listener makes it visible when its animation begins.
            whatsNewLL.setVisibility(View.INVISIBLE);
        }

        // The static container is passed, so for tutorial_fragment_2 the animation runs on the
        // container from an earlier slide.
        if (showBanner)
            animateBanner(whatsNewLL);

        return view;
    }

    /**
     * Chains slide-in, a 5000 ms pause, then slide-out, after which the container is hidden again;
     * the parameter shadows the static field.
     */
    private void animateBanner(LinearLayout whatsNewLL) {

        final Animation slideInTopToBottom = AnimationUtils.loadAnimation(FpopApp.getAppContext(), R.anim.slide_in_top_to_bottom);
        final Animation slideOut = AnimationUtils.loadAnimation(FpopApp.getAppContext(), R.anim.slide_out_bottom_to_top);
        slideInTopToBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible only when the movement starts, because onCreateView left it
                // INVISIBLE.
                whatsNewLL.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The no-argument Handler uses the looper of the current thread, which is the main
                // thread during animation callbacks, so the banner stays fully shown for 5000 ms.
                new Handler().postDelayed(() -> whatsNewLL.startAnimation(slideOut), 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE, so the banner keeps its layout space and the rest of
                // the slide does not shift.
                whatsNewLL.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Starts the chain; everything after this is driven by the two listeners.
        whatsNewLL.startAnimation(slideInTopToBottom);

    }


}
