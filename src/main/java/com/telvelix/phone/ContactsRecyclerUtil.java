/*
 * Sets up and fills the contacts list. `manifestKit` creates a cache, an adapter and a name-sorted
 * `SortedList`, attaches the adapter to the RecyclerView and returns all three in one bundle.
 * `refreshList` reloads the cache from a cursor and rebuilds the list from it, and `search`
 * rebuilds the list from the search matches instead. `setupDefaults` sets the static click
 * receiver, UI-thread runner and default photo that rows and the adapter rely on.
 */
package com.telvelix.phone;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.telvelix.phone.utils.ContactsCache;

public class ContactsRecyclerUtil
{

    /**
     * Holds what `manifestKit` creates, so callers can pass it back to `refreshList` and `search`.
     */
    static public class KitData
    {
        public SortedList<ContactsCache.ContactDto> SortedList;
        public SortedListAdapterCallback<ContactsCache.ContactDto> SortedListAdapterCallback;
        public ContactsRecyclerAdapter ContactAdapter;
        public ContactsCache ContactsCache;
    }

    //<editor-fold desc="manifestKit">
    static public KitData manifestKit(final Activity act, RecyclerView list, boolean showIcons)
    {

        ContactsCache cache = new ContactsCache();

        ContactsRecyclerAdapter contactAdapter = new ContactsRecyclerAdapter();

        // Forwards `SortedList` changes to the adapter as item notifications.
        SortedListAdapterCallback<ContactsCache.ContactDto> sortedListAdapterCallback = new SortedListAdapterCallback<ContactsCache.ContactDto>(contactAdapter){

            @Override
            public int compare(ContactsCache.ContactDto o1, ContactsCache.ContactDto o2)
            {
                // `String.compareTo` is case-sensitive, so "Zoe" sorts before "adam".
                return o1.name.compareTo(o2.name);
            }

            @Override
            public boolean areContentsTheSame(ContactsCache.ContactDto oldItem, ContactsCache.ContactDto newItem)
            {
                return oldItem.name.equals(newItem.name);
            }

            @Override
            public boolean areItemsTheSame(ContactsCache.ContactDto item1, ContactsCache.ContactDto item2)
            {
                // Because this returns false, `add` never matches an incoming dto to an existing
                // one, and each add inserts a new row even when the name is equal.
                return false;
            }

        };

        // `SortedList` needs the element class to create its backing array.
        SortedList<ContactsCache.ContactDto> phones = new SortedList<ContactsCache.ContactDto>(ContactsCache.ContactDto.class, sortedListAdapterCallback);

        contactAdapter.setContactsSortedList(phones);
        contactAdapter.setShowIcons(showIcons);

        list.setAdapter(contactAdapter);

        KitData kit = new KitData();
        kit.SortedList = phones;
        kit.ContactAdapter = contactAdapter;
        kit.SortedListAdapterCallback = sortedListAdapterCallback;
        kit.ContactsCache = cache;

        return kit;
    }
    //</editor-fold>


    //<editor-fold desc="refreshList">
    static public void refreshList(KitData kit, Context context, Cursor cursor)
    {
        // The cache is cleared first so contacts from an earlier cursor do not remain.
        kit.ContactsCache.clearContacts();

        kit.ContactsCache.addContacts(context, cursor);


        // Each add below also notifies the adapter through the callback, and the final
        // `notifyDataSetChanged` then redraws every row.
        kit.SortedList.clear();

        kit.ContactsCache.getContactsList(
                new ContactsCache.ContactReceiver()
                {
                    @Override
                    public void receive(String phone, ContactsCache.ContactDto contact)
                    {
                        // The list places each contact by name as it is added.
                        kit.SortedList.add(contact);
                    }

                }
        );

        kit.ContactAdapter.notifyDataSetChanged();
    }
    //</editor-fold>

    //<editor-fold desc="search">
    static public void search(final KitData kit, String partial_name, String partical_phone)
    {
        // Matches arrive one at a time through `EachMatch`, and `finished` triggers a full redraw.
        ContactsCache.ContactSearch search = new ContactsCache.ContactSearch(
                new ContactsCache.ContactSearch.Result(){

                    @Override
                    public void EachMatch(ContactsCache.ContactDto contact_each)
                    {
                        kit.SortedList.add(contact_each);
                    }

                    @Override
                    public void finished()
                    {
                        kit.ContactAdapter.notifyDataSetChanged();
                    }
                });



        // Cleared before the search runs, so the list ends up holding only its matches.
        kit.SortedList.clear();
        search.partial_name = partial_name;
        search.partical_phone = partical_phone;
        kit.ContactsCache.getSearchContacts(search);
    }
    //</editor-fold>


    static public void setupDefaults(Resources resources, @DrawableRes int icon, ContactRecyclerHolder.OnSelected selected, ContactsRecyclerAdapter.ThreadRequester threadRequest)
    {
        ContactRecyclerHolder.setSelected(selected);
        ContactsRecyclerAdapter.setThreadRequest(threadRequest);
        ContactRecyclerHolder.setDefaultImage(BitmapFactory.decodeResource(resources, icon));

    }

}
