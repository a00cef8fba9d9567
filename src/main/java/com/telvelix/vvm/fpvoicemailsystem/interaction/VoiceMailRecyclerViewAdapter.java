/*
 * Backs a RecyclerView of voicemail rows and tracks which rows the user has selected. Each holder
 * wraps one inflated row binding. On bind, the holder gets its item, its checkbox state from the
 * selection set, and a click listener chosen by the current selection mode. Row content is filled
 * when the view is attached to the window: the holder hands its binding to the single shared
 * infoAssistant, then asks the VoiceMail to run it, and the VoiceMail calls back once per field.
 * That shared assistant and the static contact-bitmap cache are state common to every row.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telvelix.vvm.R;
import com.telvelix.vvm.databinding.VoicemailListItemBinding;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Inflater;

public class VoiceMailRecyclerViewAdapter extends RecyclerView.Adapter<VoiceMailRecyclerViewAdapter.ViewHolder> {

    /**
     * Static, so it is shared by every adapter instance. An entry is added only after a bitmap
     * loads without an exception, and nothing here removes entries.
     */
    public static Map<Uri, Bitmap> ourBitmapMap = new HashMap<>() ;

    /**
     * The caller's list is kept by reference, so updateVoicemailDisplay, deleteVoiceMail and
     * deleteAllVoiceMails change that same list.
     */
    public List<VoiceMail> mValues;
    public VoiceMailListFragment.OnListFragmentInteractionListener mListener;
    public boolean mySelectionMode;
    public Set<VoiceMail> mySelectedList;
    /**
     * One assistant serves every row. Its callbacks write into whichever binding was last passed
     * to workData, so preparing and filling a row must happen together, with no other row prepared
     * in between.
     */
    public VoiceMail.InfoAssistant<VoicemailListItemBinding> infoAssistant ;
    public Inflater myInflater;
    public VoiceMail prepForDeleteVoicemail;

    public UriDelivery myUriDelivery ;

    public VoiceMailRecyclerViewAdapter(List<VoiceMail> voicemails) {
        infoAssistant = new VoiceMail.InfoAssistant<VoicemailListItemBinding>() {

            // Set only by workData, and every filled callback dereferences it, so a callback run
            // before the first workData throws NullPointerException.
            VoicemailListItemBinding myBinding ;
            // Decoded once, on the first workData call, then reused as the avatar for rows without
            // a contact Uri.
            Bitmap myContactDefault ;

            @Override
            public void duration(int durationMillis, String durationFormatted) {
                myBinding.durationText.setText(durationFormatted);
            }

            @Override
            public void hasName(String name) {
                myBinding.callerIdText.setText(name);
            }

            // Shares callerIdText with hasName, so whichever of the two the VoiceMail calls last
            // decides what the row shows.
            @Override
            public void hasNumber(String number, String formattedNumber) {
                myBinding.callerIdText.setText(formattedNumber);
            }

            @Override
            public void noContact(String phone_number) {

            }

            @Override
            public void confidenceScore(boolean inRange, float rawScore, int displayScore) {

            }

            @Override
            public void shortDate(String dateFormatted) {
                myBinding.dayDateText.setText(dateFormatted);
            }

            @Override
            public void fullDate(String msgDate, String msgTime, String msgWeekDay) {

            }

            @Override
            public void hasThumbnail(Uri contactUri) {

                CircleImageView imageView = myBinding.callerImage;

                // Starts from the default avatar, which is what a null contactUri ends up showing.
                Bitmap bitmap = myContactDefault;

                if (contactUri != null) {

                    // The assignment inside the test reads the cache first, so each Uri is loaded
                    // from the content resolver only until a load succeeds.
                    if ((bitmap = ourBitmapMap.get(contactUri)) == null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap( imageView.getContext().getContentResolver(), contactUri);

                            ourBitmapMap.put(contactUri, bitmap) ;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void contactUri(Uri contact_uri) {

            }

            @Override
            public void hasTranscription(String transcription) {
                myBinding.transcriptionPreview.setText(transcription);
            }

            @Override
            public void messageType(String type) {

                // Reset first because holders are reused and only "not_found" sets the error
                // background; otherwise a recycled row would keep the error colour.
                myBinding.getRoot().setBackgroundColor(Color.TRANSPARENT);
                // A null type throws here. An unrecognised type leaves the three views as the
                // row's previous bind left them, and "fresh" and "new" render the same way.
                switch(type) {
                    case "downloading":
                        myBinding.reloadContainer.setVisibility(View.GONE);
                        myBinding.loadingInterface.setVisibility(View.VISIBLE);
                        // Tints the indeterminate spinner with fp_blue in place.
                        myBinding.loadingProgress.getIndeterminateDrawable().setColorFilter(myBinding.getRoot().getResources().getColor(R.color.fp_blue), PorterDuff.Mode.SRC_IN);
                        myBinding.isNewImage.setVisibility(View.INVISIBLE);
                        break;
                    case "fresh":
                        myBinding.reloadContainer.setVisibility(View.GONE);
                        myBinding.loadingInterface.setVisibility(View.GONE);
                        myBinding.isNewImage.setVisibility(View.VISIBLE);
                        break;
                    case "new":
                        myBinding.reloadContainer.setVisibility(View.GONE);
                        myBinding.loadingInterface.setVisibility(View.GONE);
                        myBinding.isNewImage.setVisibility(View.VISIBLE);
                        break;
                    case "opened":
                        myBinding.reloadContainer.setVisibility(View.GONE);
                        myBinding.loadingInterface.setVisibility(View.GONE);
                        myBinding.isNewImage.setVisibility(View.INVISIBLE);
                        break;
                    case "not_found":
                        myBinding.reloadContainer.setVisibility(View.VISIBLE);
                        myBinding.loadingInterface.setVisibility(View.GONE);
                        myBinding.isNewImage.setVisibility(View.INVISIBLE);
                        myBinding.ReloadBg.setColorFilter(myBinding.getRoot().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                        myBinding.getRoot().setBackgroundResource(R.color.fp_background_error);
                }
            }

            @Override
            public void workData(VoicemailListItemBinding voicemailListItemBinding) {
                // Points the assistant at this row; later callbacks go to this binding until the
                // next call.
                myBinding = voicemailListItemBinding;
                if ( myContactDefault == null )
                    myContactDefault = BitmapFactory.decodeResource(myBinding.getRoot().getResources(), R.drawable.contact_default);
            }
        };

        // Membership follows VoiceMail's equals and hashCode, so two objects that count as equal
        // select as one.
        mySelectedList = new HashSet<>() ;

        mValues = voicemails;

        myUriDelivery = new UriDelivery(this) ;

    }

    /**
     * Returns the live set, not a copy, so the caller's changes alter the selection directly.
     */
    public Collection<VoiceMail> getSelectedItems()
    {
        return mySelectedList ;
    }

    /**
     * Adding an item already present, or removing one that is absent, changes nothing.
     */
    public void selectItem(VoiceMail voiceMail, VoicemailListItemBinding voicemailListItemBinding, boolean selected)
    {
        if(selected)
            mySelectedList.add(voiceMail);
        else mySelectedList.remove(voiceMail);
    }

    /**
     * Only stores the flag. Rows already bound keep their old listener until rebound, and their
     * checkbox visibility until reattached.
     */
    public void setInSelectionMode(boolean mode)
    {
        mySelectionMode = mode ;
    }

    public boolean inSelectionMode()
    {
        return mySelectionMode ;
    }

    public void setListener(VoiceMailListFragment.OnListFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    public void setVoiceMailsList(List<VoiceMail> list) {
        mValues = list;
        notifyDataSetChanged();
    }

    public void updateVoicemailDisplay(VoiceMail updatedVm) {

        VoiceMail vmToRemove  = null;

        // If several entries share the message id, the last one wins. If none matches,
        // the update is ignored.
        for (VoiceMail vm : mValues) {
            if (vm.getMsgId().equals(updatedVm.getMsgId())) {vmToRemove = vm;}
        }

        // With no match vmToRemove stays null, and indexOf returns -1 as long as the list holds no
        // null entries. For ids A, B, C and an update for B, the position is 1.
        int vmUpdatePos = mValues.indexOf(vmToRemove);

        if (vmUpdatePos < 0) return;

        // Replaces the entry in place, so the row keeps its position.
        mValues.set(vmUpdatePos, updatedVm);

        Log.d("update_pos", Integer.toString(vmUpdatePos));

        notifyDataSetChanged();

    }

    public void deleteVoiceMail(VoiceMail voiceMail)
    {
        int index = mValues.indexOf(voiceMail);
        // An item not in the list is ignored. Removing index 2 of 5 notifies only that removal,
        // and RecyclerView shifts the old rows 3 and 4 up to 2 and 3.
        if(index >= 0) {
            mValues.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void deleteAllVoiceMails()
    {
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToParent is false because RecyclerView adds the row view itself.
        VoicemailListItemBinding voicemailListItemBinding = VoicemailListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(voicemailListItemBinding, parent.getContext());
    }

    @Override
    public void onViewAttachedToWindow(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Content and checkbox visibility are refreshed each time the row enters the window, using
        // the mode at that moment.
        holder.updateView(inSelectionMode());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Only the item, its selected state and click listener are set on bind; the listener chosen depends on the
        // selection mode at bind time, so changing the mode needs a rebind to take effect.
        holder.mItem = mValues.get(position);
        // Restores the checkbox from the selection set, since a reused holder still shows its
        // previous item's state.
        holder.setSelected(mySelectedList.contains(holder.mItem));

        if(!inSelectionMode()) {

            holder.getBinding().mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Voicemails still downloading can't be opened
                    if (!holder.mItem.getMsgType().equals("downloading")) {
                        // Needs setListener to have been called first; a null mListener throws on
                        // the first click.
                        mListener.onItemClicked(holder.mItem, holder.getBinding());
                    }
                }
            });

        }
        else
        {
            holder.getBinding().mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selected flag lives on the holder, not the item; it is reset from the
                    // selection set each time the holder is bound.
                    boolean selected = !holder.isSelected();
                    holder.setSelected(selected);
                    selectItem(holder.mItem, holder.getBinding(),selected);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Fails if the list was set to null.
        return mValues.size();
    }

    /**
     * Holds one row's binding plus the item and selection flags for the VoiceMail it currently
     * shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public VoicemailListItemBinding myBinding;
        /**
         * Mirrors the checkbox and is kept in step by setSelected.
         */
        public boolean imSelected ;
        public boolean myInSelectedMode ;
        public Context myContext ;

        public ViewHolder(VoicemailListItemBinding voicemailListItemBinding, Context context) {
            super(voicemailListItemBinding.getRoot());

            myBinding = voicemailListItemBinding;
            myContext = context ;

        }

        public VoiceMail getVoiceMail()
        {
            return mItem ;
        }
        public void setVoiceMail(VoiceMail voiceMail)
        {
            // Must come before exeInfoAssistant so the shared assistant's callbacks reach this row
            // and not the last one prepared.
            infoAssistant.workData(myBinding);
            // Throws if voiceMail is null, so this relies on onBindViewHolder having set mItem
            // before attach.
            voiceMail.exeInfoAssistant(myContext, infoAssistant);

            Log.d("vm", voiceMail.getMsgType());
        }

        public void updateView(boolean selectionMode)
        {
            inSelectedMode(selectionMode);
            // Uses the item stored at bind time.
            setVoiceMail(mItem);

        }

        public VoicemailListItemBinding getBinding()
        {
            return myBinding ;
        }

        public void setSelected(boolean selected)
        {
            imSelected = selected ;
            // Updates only the holder and checkbox; the adapter's selection set is changed
            // separately through selectItem.
            myBinding.selectedBox.setChecked(selected);
        }

        public boolean isSelected()
        {
            return imSelected ;
        }

        public void inSelectedMode(boolean inSelectmode)
        {
            myInSelectedMode = inSelectmode ;
            // GONE also removes the checkbox's space from the layout, not just its drawing.
            myBinding.selectedBox.setVisibility(inSelectmode?View.VISIBLE:View.GONE);
        }

        public boolean isInSelectedMode()
        {
            return myInSelectedMode ;
        }

        /**
         * Returns the same flag as isInSelectedMode.
         */
        public boolean inSelectedMode()
        {
            return myInSelectedMode ;
        }

        /**
         * Replaced on every bind. The click listeners read it when clicked, so they act on the
         * holder's current item.
         */
        public VoiceMail mItem;

    }
}
