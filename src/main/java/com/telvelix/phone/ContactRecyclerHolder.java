/*
 * Binds one contact row in a RecyclerView: the name, the photo, and one line per phone number,
 * where each line can open a strip of SMS and call icons. `renewPhoneNumbers` sets the slot
 * counter back to zero and then calls `addAdditionalNumbers` once for each number. Slot 0 uses
 * views from the row layout. Each later slot inflates an extra layout the first time it is needed,
 * and afterwards that view is only hidden and shown again. All rows share the static fields: the
 * `OnSelected` receiver, the default photo and the list of selected numbers. Every click listener
 * calls `ourSelected` directly, so it must be set before the user taps anything.
 */
package com.telvelix.phone;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.ContactsCache;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.RoundedImageView;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class ContactRecyclerHolder extends RecyclerView.ViewHolder
{
    /**
     * Shared by all rows. The adapter passes it as the placeholder image when it starts a photo
     * load.
     */
    public static Bitmap ourDefaultImage;

    /**
     * When true, tapping a number toggles its icon strip and the SMS and call icons get listeners.
     * When false, tapping reports the number through `selected`, and numbers already in the
     * selected list are dimmed.
     */
    public boolean myShowComIcons;
    /**
     * Inflated views for slots 1 and up, so entry i belongs to slot i + 1. Views are never removed
     * from this list, only hidden, so a recycled row reuses them.
     */
    public List<View> additionalViews = new ArrayList<>();

    public LayoutInflater myInflater;
    public ViewGroup myParent;

    public View.OnClickListener clickListener;

    /**
     * Checked with `contains` against the unformatted number passed to `addAdditionalNumbers`, not
     * the text shown on screen.
     */
    public static List<String> numbersInList = new ArrayList<>();


    /**
     * The views of one number line: number and type text, the two action icons, the tap area and
     * the icon strip that expands and collapses.
     */
    public class NumberViewCollection
    {
        public TextView number, field;
        public ImageView sms, call;
        public View primary_touch_area;
        public View com_icon;

        private NumberViewCollection()
        {
        }
    }

    public RoundedImageView contactPhoto;
    public TextView contactName;
    public TextView subject;
    public TextView phone_type;
    public RelativeLayout display_contact;
    public RelativeLayout myComIcons;
    public LinearLayout additionalNumbersHolder;
    public View first_number_container;

    /**
     * Index i holds the views of slot i. Slot 0 is added in the constructor, so this list always
     * has one more entry than `additionalViews`.
     */
    public List<NumberViewCollection> numberViewCollection = new ArrayList<>();
    public ImageView contact_background;

    public String myContactUri;
    /**
     * The next slot to fill. `resetNumbers` sets it to 0 and each `addAdditionalNumbers` call adds
     * 1.
     */
    public int currentNumPosition;


    /**
     * Receives every click from every row, and the listeners call it without checking it first.
     */
    public static ContactRecyclerHolder.OnSelected ourSelected;
    /**
     * Passed as the `lastSelected` argument of `onExpansion` when a strip opens.
     */
    public static int ourSelectedPos;



    /**
     * The `click` argument is stored but never attached to a view here; row clicks go through
     * `ourSelected` instead. Slot 0 is built from the views already in `itemView`.
     */
    public ContactRecyclerHolder(View itemView, LayoutInflater inflater, ViewGroup parent, View.OnClickListener click)
    {
        super(itemView);

        myInflater = inflater;
        myParent = parent;
        contactPhoto = itemView.findViewById(R.id.quick_contact_photo);
        contactName = itemView.findViewById(R.id.contact_name);

        subject = itemView.findViewById(R.id.subject);
        phone_type = itemView.findViewById(R.id.phone_type_field);

        contact_background = itemView.findViewById(R.id.contact_color);
        first_number_container = itemView.findViewById(R.id.first_number_container);
        additionalNumbersHolder = itemView.findViewById(R.id.additionalNumbersHolder);
        display_contact = itemView.findViewById(R.id.contact_display_layout);
        myComIcons = itemView.findViewById(R.id.com_icons);

        clickListener = click;

        NumberViewCollection firstSet = new NumberViewCollection();
        firstSet.number = subject;
        firstSet.field = phone_type;
        // This is the same view as `myComIcons`, so expanding or collapsing slot 0 also changes
        // that field's view.
        firstSet.com_icon = itemView.findViewById(R.id.com_icons);
        firstSet.sms = itemView.findViewById(R.id.sms_icon);
        firstSet.call = itemView.findViewById(R.id.call_icon);
        firstSet.primary_touch_area = itemView.findViewById(R.id.touch_area);

        numberViewCollection.add(firstSet);
    }


    public static void setSelected(ContactRecyclerHolder.OnSelected selected)
    {
        ourSelected = selected;
    }

    public static List<String> getSelectedNumbersList()
    {
        return numbersInList;
    }

    public static void setSelectedNumbersList(List<String> list)
    {
        numbersInList = list;
    }

    public static void setDefaultImage(Bitmap image)
    {
        ourDefaultImage = image;
    }



    public static Bitmap getDefaultImage()
    {
        return ourDefaultImage;
    }

    /**
     * `call`, `sms` and `contactPage` come from the icons and the photo. `contactPage` receives
     * null as the number when it is triggered from the photo.
     */
    public interface OnSelected
    {
        void selected(String phone_nnumber);
        void onExpansion(int lastSelected, int currentSelected, boolean expanded, String number);
        void call(String number);
        void contactPage(String number, String contact_uri);
        void sms(String number);
    }



    /**
     * Fills slot `currentNumPosition` with one number and then moves the counter on. The formatted
     * number is only displayed; every callback and the selected-list check receive the raw
     * `send_phone`.
     */
    public void addAdditionalNumbers(String field, final String send_phone, String rawNumber)
    {
        final String phone = PhoneNumberFormatter.formatForUI(send_phone, CallsUtils.getCountry());
        String phoneType = field;

        final NumberViewCollection previousNumberViewCollection;

        // The slot being filled right now: an existing one is reused, a new one is filled in below.
        NumberViewCollection collection = currentNumPosition < numberViewCollection.size()
                ? numberViewCollection.get(currentNumPosition) : new NumberViewCollection();
        // The toggle works on the icons of that slot.
        previousNumberViewCollection = collection;
        // The fade targets only this slot's icon strip. It is used as the delayed transition when
        // the strip expands.
        Transition anim = new Fade();
        anim.setDuration(500);
        anim.addTarget(previousNumberViewCollection.com_icon);

        View.OnClickListener primaryClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                final View icons = previousNumberViewCollection.com_icon;
                // Decided at click time. A strip that is GONE or INVISIBLE expands on this tap; a
                // visible one collapses.
                final boolean expanding = icons.getVisibility() != View.VISIBLE;
                Log.d("test_tag_dev", " is layout expanding? " + expanding);
                // Measured on every click to get the full height the animation grows to or shrinks
                // from.
                icons.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final int icons_layout_max_height = icons.getMeasuredHeight();


                Animation a = new Animation()
                {
                    @Override
                    public void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        if (expanding)
                        {
                            // Height grows in proportion to time. For example, with a full height
                            // of 120, an interpolated time of 0.5 gives 60 and 1.0 gives 120.
                            icons.getLayoutParams().height = interpolatedTime == 0 ? 0 : (int)(icons_layout_max_height*interpolatedTime);
                            icons.requestLayout();
                        }
                        else

                        {
                            // Height shrinks from the full size. With 120 as the full height, time
                            // 0.25 gives 120 - 30 = 90, and time 1.0 gives 0.
                            icons.getLayoutParams().height = interpolatedTime == 0 ? icons_layout_max_height :  icons_layout_max_height - (int)(icons_layout_max_height*interpolatedTime);
                            icons.requestLayout();
                        }
                    }
                };

                a.setDuration(100);

                a.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation anim)
                    {
                        // Visibility is only settled here, so a collapsing strip stays visible
                        // while it shrinks and ends up GONE.
                        if (expanding)
                            icons.setVisibility(View.VISIBLE);
                        else
                            icons.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });

                // Three paths: without icons the tap reports the number; otherwise the tap either
                // opens or closes the strip.
                if(!myShowComIcons)
                    ourSelected.selected(send_phone);
                else if (expanding)
                {
                    Log.d("test_tag_dev", " expanding height: " + icons_layout_max_height);
                    ViewGroup root = (ViewGroup) icons.getParent();
                    TransitionManager.beginDelayedTransition(root, anim);
                    // Height is set to 0 before the view is made visible, so the strip grows from
                    // nothing instead of flashing at full size before the animation starts.
                    icons.getLayoutParams().height = 0;
                    icons.setVisibility(View.VISIBLE);
                    icons.startAnimation(a);

                    // Passes the stored selected position and this row's current adapter position,
                    // so the receiver can collapse the other row.
                    ourSelected.onExpansion(ourSelectedPos, getAdapterPosition(), true, send_phone);

                }
                else if(!expanding)
                {
                    Log.d("test_tag_dev", " collapsing height: " + icons_layout_max_height);
                    icons.startAnimation(a);
                }


            }
        };

        View.OnClickListener smsClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                ourSelected.sms(send_phone);
            }
        };

        View.OnClickListener callClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                ourSelected.call(send_phone);
            }
        };

        View.OnClickListener contactClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                ourSelected.contactPage(send_phone, myContactUri);
            }
        };





        // A new view is needed only for slots past the first that do not have one yet. Slot 0
        // always exists and already-inflated slots are reused. additionalViews is offset by one
        // from numberViewCollection, so slot n has a view when n <= additionalViews.size().
        if(currentNumPosition > 0 && currentNumPosition > additionalViews.size())
        {
            // Inflated with the parent so it gets layout parameters, but not attached yet; it is
            // added to `additionalNumbersHolder` below. Because slots grow one at a time, this
            // branch runs exactly when the slot equals `additionalViews.size() + 1`.
            View view = myInflater.inflate(R.layout.contact_additional_numbers, myParent, false);

            // This is the fresh collection created by the conditional above, since the slot index
            // was past the end of the list.
            NumberViewCollection current = collection;
            current.number = (TextView) view.findViewById(R.id.subject);
            current.field = (TextView) view.findViewById(R.id.phone_type_field);
            current.com_icon = view.findViewById(R.id.com_icons);
            current.sms = (ImageView) view.findViewById(R.id.sms_icon);
            current.call = view.findViewById(R.id.call_icon);
            current.primary_touch_area = view.findViewById(R.id.touch_area);


            // Appended at index `currentNumPosition`, which keeps the list index equal to the slot
            // number.
            numberViewCollection.add(current);
            additionalViews.add(view);
            additionalNumbersHolder.addView(view);
        }
        else
        {
            // Reuses the existing slot views. This is the same object the conditional above
            // already picked.
            collection = numberViewCollection.get(currentNumPosition);

            // The extra view of slot n is additionalViews entry n - 1 (the list is offset by one).
            if(currentNumPosition > 0)
                additionalViews.get(currentNumPosition - 1).setVisibility(View.VISIBLE);
        }

        // The strip is hidden on every fill, so a recycled row always starts with its icons
        // collapsed.
        collection.field.setText(phoneType);
        collection.number.setText(phone);
        collection.primary_touch_area.setOnClickListener(primaryClickListener);
        collection.com_icon.setVisibility(View.GONE);


        Log.d("test_tag_dev", " myShowComIcons: " + myShowComIcons);

        if (myShowComIcons)
        {
            collection.sms.setOnClickListener(smsClickListener);
            collection.call.setOnClickListener(callClickListener);
        }
        else
        {
            // Numbers already in the selected list are drawn at 0.75 alpha, and all others at full
            // opacity.
            float alpha = getSelectedNumbersList().contains(send_phone) ? (float)0.75 : (float)1.0;
            collection.number.setAlpha(alpha);
        }

        currentNumPosition++;
    }


    /**
     * Numbers go to slots in list order: number i fills slot i, and extra views left over from a
     * longer earlier contact stay hidden.
     */
    public void renewPhoneNumbers(List<ContactsCache.PhoneNumber> numbers)
    {
        contactPhoto.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                ourSelected.contactPage(null, myContactUri);
            }
        });

        resetNumbers();
        for(ContactsCache.PhoneNumber number : numbers)
        {
            String phone = number.getPhone();
            String phoneType = number.getField();

            addAdditionalNumbers(phoneType, phone, number.getRawNumber());
        }


    }

    /**
     * Only the extra views are hidden. Slot 0's views are never hidden here, so that line stays
     * visible.
     */
    public void resetNumbers()
    {
        for(View additional : additionalViews)
            additional.setVisibility(View.GONE);

        currentNumPosition = 0;
    }

    public void setContactUri(String uri)
    {
        myContactUri = uri;
    }

    public void setShowComIcons(boolean is)
    {
        myShowComIcons = is;
    }

}
