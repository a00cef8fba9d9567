/*
 * Adapts a `SortedList` of contact dtos to contact rows. Binding a row sets the name, a brand
 * colour tint and the phone numbers on the holder. Attaching a row starts that contact's photo
 * load, and detaching it cancels the load using the dto recorded at attach time.
 * `setContactsSortedList` must be called before the adapter is used, and `ourThreadRequest` must
 * be set before any photo arrives, because the loaded image is posted through it.
 */
package com.telvelix.phone;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.telvelix.phone.utils.ContactsCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactRecyclerHolder>
{
    public interface ThreadRequester
    {
        void runOnUiThread(Runnable runnable);
    }

    /**
     * Used to apply loaded bitmaps on the UI thread.
     */
    static public ThreadRequester ourThreadRequest;

    public SortedList<ContactsCache.ContactDto> myContactDtoSortedList;
    /**
     * The most recent loader; each attach replaces it with a new one.
     */
    public ContactsCache.BitmapLoaded myBitmapLoader;
    public boolean myShowIcons;

    /**
     * The fixed seed gives the same colour sequence each run, but each bind draws a new value, so
     * a row's colour can change when it is rebound.
     */
    public Random random = new Random(1027);

    /**
     * The dto whose photo is loading for each attached row, so the load can still be cancelled
     * when the row no longer has an adapter position at detach.
     */
    private final Map<ContactRecyclerHolder, ContactsCache.ContactDto> myAttachedDtos = new HashMap<>();


    public static void setThreadRequest(ThreadRequester threadRequest)
    {
        ourThreadRequest = threadRequest;
    }



    @Override
    public int getItemCount()
    {
        return myContactDtoSortedList.size();
    }


    public void setContactsSortedList(SortedList<ContactsCache.ContactDto> sortedList)
    {
        myContactDtoSortedList = sortedList;
    }

    public void setShowIcons(boolean is)
    {
        myShowIcons = is;
    }

    @Override
    public void onBindViewHolder(final ContactRecyclerHolder holder, int position)
    {
        try
        {
            ContactsCache.ContactDto person = myContactDtoSortedList.get(position);

            holder.contactName.setText(person.name);

            Resources res = holder.contact_background.getContext().getResources();
            int[] colors = {res.getColor(R.color.brand_color), res.getColor(R.color.brand_orange),
                    res.getColor(R.color.brand_purple), res.getColor(R.color.brand_green),
                    res.getColor(R.color.brand_red), res.getColor(R.color.brand_yellow), res.getColor(R.color.brand_pink), res.getColor(R.color.brand_dark)};

            // The offset is 1 to 6. For example, position 3 with `nextInt` returning 2 gives (3 +
            // 2 + 1) % 8 = 6, which is brand_pink.
            int colorIndex = (position + random.nextInt(6) + 1) % colors.length;
            int color = colors[colorIndex];

            // `setImageTintList` needs API 21, so older devices keep the colour from the layout.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                holder.contact_background.setImageTintList(ColorStateList.valueOf(color));


            holder.setContactUri(person.contact_uri);
            // Must be set before `renewPhoneNumbers`, which reads the flag while it fills each
            // slot.
            holder.setShowComIcons(myShowIcons);
            holder.renewPhoneNumbers(person.phones);



        }
        catch(IndexOutOfBoundsException oob)
        {
            // Raised when the position is past the end of the list. The row keeps whatever it
            // showed before.
            oob.printStackTrace();
        }



    }


    @Override
    public ContactRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.contact_phone_list_item, parent, false);

        // No click listener is passed; the holder routes all taps through its static `OnSelected`.
        return new ContactRecyclerHolder(view, inflater, parent, null);
    }






    @Override
    public void onViewAttachedToWindow(final ContactRecyclerHolder holder)
    {
            // getAdapterPosition can be -1 here while an update is pending; such a row starts no
            // photo load.
            int attachPos = holder.getAdapterPosition();
            // Such a row gets no dto record, so detach has nothing to cancel for it.
            if(attachPos < 0)
            {
                super.onViewAttachedToWindow(holder);
                return;
            }
            ContactsCache.ContactDto dto = myContactDtoSortedList.get(attachPos);
            // The bitmap is applied through `ourThreadRequest`, so the view is changed on the UI
            // thread.
            myBitmapLoader = new ContactsCache.BitmapLoaded(dto)
            {

                @Override
                public void allocated(final Bitmap loaded_bitmap, ContactsCache.ContactDto dto)
                {

                        ourThreadRequest.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                holder.contactPhoto.setImageBitmap(loaded_bitmap);
                            }
                        });


                }
            };


            // The responder is set before the load starts. The dto is then recorded so detach can
            // find it again.
            dto.setBitmapResponder(myBitmapLoader);
            dto.loadBimap(holder.first_number_container.getContext(), ContactRecyclerHolder.getDefaultImage());
            myAttachedDtos.put(holder, dto);



        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ContactRecyclerHolder holder)
    {
        // The dto recorded at attach is used, so the load is cancelled even when the row no
        // longer maps to an item.
        ContactsCache.ContactDto dto = myAttachedDtos.remove(holder);
        // Null when the row skipped its load at attach time.
        if( dto != null )
        {
            // The responder is cleared before the load is cancelled.
            dto.setBitmapResponder(null);
            dto.cancelBitmapLoad();
        }

        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(ContactRecyclerHolder holder)
    {
        super.onViewRecycled(holder);
    }


}
