/*
 * Shows the stored voicemails in a RecyclerView inside a pull-to-refresh layout, and lets a row be
 * swiped left to stage it for deletion. A left swipe only parks the row's holder in
 * myViewHolderForDelete, and onChildDraw paints the red strip, trash icon, DELETED and UNDO
 * labels, and records their hit rectangles. The list touch listener, later swipes, item clicks and
 * onDestroy then either commit that pending delete through deleteVoiceMail or undo it by redrawing
 * the adapter. Delete, delete-all, selection-mode and refresh messages go through a UriDelivery
 * rebuilt in onStart and discarded in onStop. A broadcast receiver, also live only between onStart
 * and onStop, reloads rows or the whole list from MessageDB as downloads report progress.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.telvelix.vvm.R;
import com.telvelix.vvm.databinding.VoicemailListItemBinding;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.UriPackage;
import com.telvelix.vvm.fpvoicemailsystem.Utilities;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This fragment presents a list of voicemails.
 */
public class VoiceMailListFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads to pick between a linear list and a
     * grid.
     */
    public static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Values of 1 or less give a LinearLayoutManager; larger values give a GridLayoutManager with
     * that many columns.
     */
    public int mColumnCount = 1;
    public OnListFragmentInteractionListener mListener;
    /**
     * Null whenever no receiver is registered; regReceivers uses this to avoid registering twice,
     * and unregReciever resets it.
     */
    public BroadcastReceiver myDownloaderReceiver;
    public UriDelivery myUriDelivery;
    public VoiceMailRecyclerViewAdapter myAdapter;
    /**
     * The single row that has been swiped left but not yet committed or undone; null means no
     * delete is pending, and every path that commits or undoes it sets it back to null.
     */
    public VoiceMailRecyclerViewAdapter.ViewHolder myViewHolderForDelete = null;
    /**
     * Set on ACTION_DOWN inside myDeleteRegion so that the matching ACTION_UP only deletes if it
     * also lands in that region; reset on every ACTION_UP.
     */
    public boolean myDeleteTouched;
    /**
     * Same as myDeleteTouched but for the UNDO label; the two flags are never both true after an
     * ACTION_DOWN.
     */
    public boolean myUndoTouched;
    public Bitmap myTrashIconBitmap;
    public RecyclerView myRecyclerView;
    /**
     * Last voicemail looked up by the delete receive handler; the per-msgId map below is what the
     * result handler actually reads.
     */
    public VoiceMail prepForDeleteVoicemail;
    /**
     * Keyed by msgId so several deletes in flight each find their own voicemail; synchronized so
     * each put and remove is atomic.
     */
    private final Map<String, VoiceMail> pendingDeleteVoicemails = Collections.synchronizedMap(new HashMap<>());
    public View noVoicemail;
    public SwipeRefreshLayout mySwipeToRefresh;
    /**
     * These three rectangles are rewritten by onChildDraw on each swipe frame and read by the list
     * touch listener to classify taps.
     */
    public final Rect myUndoRegion = new Rect();
    public final Rect myDeleteRegion = new Rect();
    public final Rect myItemRect = new Rect();


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VoiceMailListFragment() {
        // Gives the fragment a UriDelivery from construction on; onStart replaces it with a fully
        // configured one.
        myUriDelivery = new UriDelivery(this);
    }

    /**
     * Column counts of 1 or less give a single-column list, as decided in onCreateView.
     */
    public static VoiceMailListFragment newInstance(int columnCount) {
        VoiceMailListFragment fragment = new VoiceMailListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    //ALL FEEDBACK REGARDING THE VISIBILITY OF
    // THE LIST GO HERE
    public void exeSelectableStateFeedback()
    {
        //set background to drawable presented
                //when list is filled by items
        getListView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Applies the list_background drawable instead of the plain white that
     * exeSelectableStateFeedback sets.
     */
    public void exeUnselectableStateFeedback()
    {
        Drawable background = null;
        // getDrawable(int, Theme) exists only from API 21, so older devices fall back to the
        // single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            background = getResources().getDrawable(R.drawable.list_background, null);
        } else {
            background = getResources().getDrawable(R.drawable.list_background);
        }

        getListView().setBackground(background);
    }

    public RecyclerView getListView()
    {
        return myRecyclerView;
    }

    /**
     * Sends a DeleteVoicemail request carrying the voicemail's msgId, with an analytics report
     * before and after. The "check" value is true only when the message type is "opened". This
     * callback only logs and reports; the row leaves the adapter through the DeleteVoicemail
     * result handler registered in setupUriDelivery.
     */
    private void deleteVoiceMail(VoiceMail vm) {
        MyUtils.SendReport(getContext(), "voicemail_delete_request",
                "method", "swipe", "check", vm.getMsgType().equals("opened"));
        myUriDelivery.request(UriPackage.DeleteVoicemail, new UriDelivery.Result()
        {
            @Override
            public void result(Uri response, Collection<Uri> responses, UriDelivery.Response.Status status)
            {
                if (status == UriDelivery.Response.Status.OK) {
                    Log.d("delete", "success");
                    MyUtils.SendReport(getContext(), "voicemail_delete_success",
                            "method", "swipe", "check", vm.getMsgType().equals("opened"));
                }
                else {
                    Log.d("delete", "issue");
                    MyUtils.SendReport(getContext(), "voicemail_delete_fail",
                            "method", "swipe", "check", vm.getMsgType().equals("opened"));
                }
            }
        }).add("msgId", vm.getMsgId()).send();
    }

    /**
     * Builds the list, the swipe-to-delete machinery and the refresh hook, then returns the
     * SwipeRefreshLayout rather than the inflated root. Setup runs only if R.id.list is a
     * RecyclerView; otherwise myRecyclerView and myAdapter stay unset.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voicemail_list, container, false);

        mySwipeToRefresh = (SwipeRefreshLayout)view.findViewById(R.id.refresh);

         inflater.inflate(R.layout.static_player, null, false);
        // Decoded once here and reused by every onChildDraw frame to paint the trash icon.
        myTrashIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_48dp);
        noVoicemail = view.findViewById(R.id.noMessagesText);

        View firstChild = mySwipeToRefresh.findViewById(R.id.list);
        if (firstChild instanceof RecyclerView) {
            Context context = mySwipeToRefresh.getContext();
            myRecyclerView = (RecyclerView)firstChild;
            // Decides what a touch means while a swiped row is pending, then always hands the
            // event to mListener, so setInteractionListener must have run before the first touch.
            myRecyclerView.setOnTouchListener((View vv, MotionEvent ev) -> {
                exeSelectableStateFeedback();

                float eventX = ev.getX();
                float eventY = ev.getY();
                int eventXInt = (int)eventX;
                int eventYInt = (int)eventY;
                // With no pending row the touch is not inspected and goes straight to the
                // listener.
                if (myViewHolderForDelete != null) {
                    boolean eventWithinItemRect = myItemRect.contains(eventXInt, eventYInt);
                    boolean eventWithinUndoRect = myUndoRegion.contains(eventXInt, eventYInt);
                    boolean eventWithinDeleteRect = myDeleteRegion.contains(eventXInt, eventYInt);

                    // A press inside UNDO or DELETE only arms a flag; a press outside the swiped
                    // row with neither armed commits the delete at once, so tapping elsewhere
                    // confirms it.
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        if (eventWithinUndoRect) {
                            myUndoTouched = true;
                            myDeleteTouched = false;
                        }
                        if (eventWithinDeleteRect) {
                            myDeleteTouched = true;
                            myUndoTouched = false;
                        }
                        if (!eventWithinItemRect && !myUndoTouched && !myDeleteTouched) {
                            deleteVoiceMail(myViewHolderForDelete.getVoiceMail());
                            myViewHolderForDelete = null;
                        }
                    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        if (myUndoTouched) {
                            if (eventWithinUndoRect) {
                                // Redrawing the whole adapter rebinds the swiped row, which brings
                                // it back into view and cancels the delete.
                                myRecyclerView.getAdapter().notifyDataSetChanged();
                                myViewHolderForDelete = null;
                            }
                        } else if (myDeleteTouched) {
                            if (eventWithinDeleteRect) {
                                deleteVoiceMail(myViewHolderForDelete.getVoiceMail());
                                myRecyclerView.getAdapter().notifyDataSetChanged();
                                myViewHolderForDelete = null;

                            }
                        } else if (!eventWithinItemRect) {
                            deleteVoiceMail(myViewHolderForDelete.getVoiceMail());
                            myRecyclerView.getAdapter().notifyDataSetChanged();
                            myViewHolderForDelete = null;
                        }
                        // Cleared on every release so a later gesture starts unarmed.
                        myUndoTouched = false;
                        myDeleteTouched = false;
                    }
                }

                return mListener.onListTouched(vv, ev);
            });
            // Swipe handling for rows: only left swipes, no dragging, and custom drawing behind
            // the moving row.
            ItemTouchHelper.Callback simpleItemTouchCallback = new ItemTouchHelper.Callback() {

                Paint p = new Paint();

                @Override
                public int getMovementFlags(
                        @NotNull  RecyclerView recyclerView,
                        @NotNull RecyclerView.ViewHolder viewHolder) {

                    // LEFT is allowed in both idle and swipe states, so a row can start and
                    // continue a swipe only toward the left.
                    return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT) |
                            makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT);
                }

                @Override
                public boolean onMove(
                        @NotNull RecyclerView recyclerView,
                        @NotNull RecyclerView.ViewHolder viewHolder,
                        @NotNull RecyclerView.ViewHolder target) {
                    // Returning false refuses every reorder attempt; no drag direction is enabled
                    // anyway.
                    return false;
                }

                @Override
                public void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int i) {
                    // Only left swipes on voicemail rows become the pending delete; nothing is
                    // removed from the adapter here.
                    if (i == ItemTouchHelper.LEFT) {
                       if (viewHolder instanceof VoiceMailRecyclerViewAdapter.ViewHolder) {
                            myViewHolderForDelete = (VoiceMailRecyclerViewAdapter.ViewHolder) viewHolder;
                        }
                    }
                }

                @Override
                public void onChildDraw (
                        @NotNull Canvas c, @NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder,
                        float dX, float dY, int actionState, boolean isCurrentlyActive)
                {
                    Log.i("DX Testing", dX + "   " + actionState);
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY,actionState, isCurrentlyActive);
                    // dX is negative only while the row is offset to the left, so nothing is
                    // painted when it is at rest or moving right.
                    if (dX < 0f) {
                        // Starting a swipe on a different row commits the one already pending, so
                        // at most one row is ever waiting.
                        if (!viewHolder.equals(myViewHolderForDelete) && myViewHolderForDelete != null) {
                            deleteVoiceMail(myViewHolderForDelete.getVoiceMail());
                            myViewHolderForDelete = null;
                        }
                        myItemRect.left = recyclerView.getLeft();
                        myItemRect.right = recyclerView.getRight();
                        myItemRect.top = viewHolder.itemView.getTop();
                        myItemRect.bottom = viewHolder.itemView.getBottom();
                        // Fraction of the list width uncovered; e.g. dX of -300 on a 1000 px list
                        // gives 0.3, so the strip starts at 70 percent of the row's right edge.
                        float progress = -dX / (float)recyclerView.getWidth();
                        // setColor also resets the paint alpha, so the fade alpha must be applied
                        // after it.
                        p.setColor(getActivity().getResources().getColor(R.color.fp_red));
                        p.setAlpha((int)Utilities.lerp(progress,0f, 0.65f, 25, 255));
                        View itemView = viewHolder.itemView;
                        RectF background = new RectF(itemView.getRight()*(1f - progress), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, p);
                        // The icon rectangle starts as a copy of the strip, then its horizontal
                        // extent is rebuilt from the bitmap size and strip height.
                        RectF icon_dest = new RectF(background);
                        icon_dest.left = 0f;
                        icon_dest.right = Utilities.calcDimensionSide2(myTrashIconBitmap.getHeight(), myTrashIconBitmap.getWidth(), icon_dest.height());
                        // Insets of 20 percent of the icon's width and height keep the drawn icon
                        // inside the strip's edges.
                        float margin = icon_dest.width()*0.2f;
                        float margin_y = icon_dest.height()*0.2f;
                        float orgX = -icon_dest.width()/2f + recyclerView.getWidth();
                        icon_dest.offset(Utilities.lerp(progress,0.25f,1f, -icon_dest.width()/2f + orgX, orgX*0.0287500f), 0);
                        // The icon is drawn fully opaque regardless of the strip's fade.
                        p.setAlpha(255);
                        icon_dest.inset(margin, margin_y);
                        c.drawBitmap(myTrashIconBitmap, null, icon_dest, p);
                        p.setColor(Color.WHITE);
                        p.setTextSize(60);
                        // Progress, not elapsed time, drives the DELETED label's alpha, through
                        // Utilities.lerp with thresholds 0.95 and 1.
                        p.setAlpha((int)Utilities.lerp(progress,0.95f,1f, 0, 255));
                        c.drawText(getResources().getString(R.string.deleted).toUpperCase(), recyclerView.getWidth()*0.1850f, background.centerY() + 25f, p);

                        String undoString = getResources().getString(R.string.undo).toUpperCase();
                        Rect bounds = new Rect();
                        // Measured with the 60 px text size just set, so the UNDO label can be
                        // right-aligned.
                        p.getTextBounds(undoString, 0, undoString.length(), bounds);

                        p.setAlpha((int)Utilities.lerp(progress,0.5f,0.75f, 0, 255));

                        myUndoRegion.left = (int)(recyclerView.getWidth() * 0.8f);
                        myUndoRegion.right = recyclerView.getWidth();
                        // Read before the region is overwritten, so this is the height stored on
                        // the previous frame; on the first frame the Rect is empty and both insets
                        // are zero.
                        float undoHeight = myUndoRegion.bottom - myUndoRegion.top;
                        myUndoRegion.top = (int)(myItemRect.top + undoHeight * 0.15f);
                        myUndoRegion.bottom = (int)(myItemRect.bottom - undoHeight * 0.15f);
                        // On a 1000 px list the DELETED hit area spans x 70 to 430 and the UNDO
                        // area x 800 to 1000, both between the row's top and bottom minus the
                        // insets.
                        myDeleteRegion.left = (int)(recyclerView.getWidth() * 0.07f);
                        myDeleteRegion.right = (int)(recyclerView.getWidth() * 0.43f);
                        myDeleteRegion.top = (int)(myItemRect.top + undoHeight * 0.15f);
                        myDeleteRegion.bottom = (int)(myItemRect.bottom - undoHeight * 0.15f );

                        // The text ends at 96.3 percent of the list width because its measured
                        // width is subtracted from the start x.
                        c.drawText(undoString,
                                recyclerView.getWidth() * 0.963f - bounds.width(), (int)(background.centerY()+25f), p);
                    }
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            // The helper is added as an item decoration and attached; attaching is what lets
            // swipes reach the callback.
            myRecyclerView.addItemDecoration(itemTouchHelper);
            itemTouchHelper.attachToRecyclerView(myRecyclerView);

            if (mColumnCount <= 1) {
                myRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                myRecyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            // Creates myAdapter on first use, so it must precede setAdapter.
            loadVoicemailList();
            myRecyclerView.setAdapter(myAdapter);

            // The empty result callback means nothing happens per request here; the spinner is
            // stopped by the status feedback registered in uriDeliverySetup.
            mySwipeToRefresh.setOnRefreshListener(()->
                    myUriDelivery.request(UriPackage.RefreshVoicemailList, new UriDelivery.Result()
            {
                @Override
                public void result(Uri request, Collection<Uri> responses, UriDelivery.Response.Status status)
                {

                }
            }).send());

            exeSelectableStateFeedback();
        }
        return mySwipeToRefresh;
    }

    /**
     * Requires onCreateView to have created myAdapter. Leaving selection mode also empties the
     * selected items, and the redraw updates every visible row.
     */
    public void setInSelectionMode(boolean value)
    {
        myAdapter.setInSelectionMode(value);

        if(!value)
            myAdapter.getSelectedItems().clear();

        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, as when the fragment comes from the empty constructor, the column
            // count stays 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onDestroy() {
        // A row still swiped when the fragment is destroyed is deleted rather than kept.
        if (myViewHolderForDelete != null) {
            deleteVoiceMail(myViewHolderForDelete.getVoiceMail());
            myViewHolderForDelete = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the touch listener has no listener to forward to.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh UriDelivery is created on every start. The refresh, selection, delete and
        // delete-all handlers are registered on that new instance.
        setupUriDelivery();
        // Registered after the new UriDelivery exists, and the list is reloaded so changes made
        // while stopped appear.
        regReceivers();
        loadVoicemailList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the handlers of this start's UriDelivery before the receiver is unregistered; the
        // next onStart builds both again.
        myUriDelivery.discardAll();
        unregReciever();
    }

    /**
     * Turns every "fresh" message into "new" in memory and in MessageDB; e.g. a list with two
     * fresh and one opened message makes two writes. One database handle serves the loop and is
     * closed after it.
     */
    private void demoteFresh(List<VoiceMail> messages){
        MessageDB mdb;
        mdb = new MessageDB(getContext());
        for (VoiceMail voicemail : messages) {
            if (voicemail.getMsgType().equals("fresh")) {
                voicemail.setMsgType("new");
                mdb.putMsgType(voicemail.getMsgId(), voicemail.getMsgType());
            }
        }
        mdb.close();
    }

    /**
     * Reads the display list, demotes fresh messages, updates the empty view, then either creates
     * the adapter or swaps its list. The adapter therefore receives messages after demotion, with
     * no "fresh" types left.
     */
    private void loadVoicemailList() {
        Context context = getContext();
        MessageDB mdb = new MessageDB(context);
        List<VoiceMail> voicemail_list = mdb.getMessagesForDisplay();

        demoteFresh(voicemail_list);
        checkMessageCountFeedback(voicemail_list);

        if(myAdapter == null)
            myAdapter = new VoiceMailRecyclerViewAdapter(voicemail_list);
        else
            myAdapter.setVoiceMailsList(voicemail_list);

        mdb.close();
    }


    /**
     * An empty list shows the no-voicemail view; one or more messages hide it.
     */
    private void checkMessageCountFeedback(List<VoiceMail> voicemail_list)
    {
        //check if this list has messages.
        //if not then set the fragment to go visible
        if(voicemail_list.size()>0)
        {
            noVoicemail.setVisibility(View.GONE);
        }
        else
        {
            noVoicemail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads MessageDB instead of consulting the adapter, so after a delete the empty view
     * follows what is stored.
     */
    private void checkVoicemailCountFeedback()
    {
        Context context = getContext();
        MessageDB mdb = new MessageDB(context);
        List<VoiceMail> voicemail_list = mdb.getMessagesForDisplay();
        checkMessageCountFeedback(voicemail_list);
        mdb.close();
    }

    /**
     * Registers the RefreshVoicemailList status feedback on the current myUriDelivery, so it must
     * run after that instance is created.
     */
    private void uriDeliverySetup()
    {
        myUriDelivery.result(UriPackage.RefreshVoicemailList, new UriDelivery.Result()
        {
            @Override
            public void result(Uri request, Collection<Uri> responses, UriDelivery.Response.Status status)
            {

            }
            @Override
            public void exeStatusFeedback(Uri request, UriDelivery.Response.Status status, Uri response)
            {
                // Always stops the spinner; an ERROR status also posts the no-connection dialog to
                // the refresh layout's queue.
                Runnable myRunnable = () -> {
                    mySwipeToRefresh.setRefreshing(false);
                    if(status == UriDelivery.Response.Status.ERROR)
                        mySwipeToRefresh.post(() -> ConnectionReceiver.NoConnectionDialogue(getContext()));
                };
                try {
                    if (getActivity() != null){
                        getActivity().runOnUiThread(myRunnable);
                    } else {
                        // With no activity the UI cannot be updated, so the request is discarded
                        // and the case is logged to Crashlytics.
                        discardRequest();
                        Crashlytics.logException(new Exception("getActivity is null"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces myUriDelivery and registers every handler on the new instance, so handlers from an
     * earlier start are not reused.
     */
    private void setupUriDelivery() {
        myUriDelivery = new UriDelivery(this);
        uriDeliverySetup();

        myUriDelivery.respond(UriPackage.DeleteMultiVoicemails, new UriDelivery.Response()
        {
            @Override
            public Uri response(Uri request) throws IllegalStateException
            {
                // A missing in_selection_mode parameter counts as false, which leaves selection
                // mode and clears the selection.
                boolean value = request.getBooleanQueryParameter("in_selection_mode", false);

                if (getActivity()!= null) {
                    getActivity().runOnUiThread(() -> {
                        setInSelectionMode(value);
                    });
                }
                return null;
            }
        });

        // An empty responder that returns null for each refresh request.
        myUriDelivery.respond(UriPackage.RefreshVoicemailList, new UriDelivery.Response() {
            @Override
            public Uri response(Uri request) throws IllegalStateException {
                return null;
            }
        });

        // The msgId of an outgoing delete is looked up before sending and kept per msgId.
        // The result handler below removes the item matching its request from the adapter.
        UriDelivery.Receive itemDeleteReceiver = new UriDelivery.Receive() {
            @Override
            public void receive(Uri msg) {
                String msg_id = msg.getQueryParameter("msgId");

                Context context = getContext();
                Log.d("_context_", String.valueOf(context));
                MessageDB mdb = new MessageDB(context);

                try {
                    prepForDeleteVoicemail = mdb.getMessageByMsgId(msg_id);
                    pendingDeleteVoicemails.put(msg_id, prepForDeleteVoicemail);

                } finally {
                    mdb.close();
                }
            }
        };
        // Ties the lookup above to outgoing DeleteVoicemail messages, before the request is sent.
        myUriDelivery.receive(UriPackage.DeleteVoicemail, itemDeleteReceiver);

        myUriDelivery.result(UriPackage.DeleteVoicemail, new UriDelivery.Result(){
            @Override
            public void result(Uri request, Collection<Uri> responses, UriDelivery.Response.Status status)
            {
                // The entry is removed whatever the status, so failed deletes leave nothing in the
                // map; on failure the row simply stays listed.
                VoiceMail deletedVoicemail = pendingDeleteVoicemails.remove(request.getQueryParameter("msgId"));
                if (status == UriDelivery.Response.Status.OK){
                    // Adapter and empty-view changes are posted to the UI thread because this
                    // result may arrive on another thread.
                    getActivity().runOnUiThread(() -> {
                        myAdapter.deleteVoiceMail(deletedVoicemail);
                        checkVoicemailCountFeedback();
                    });
                }
            }
        });

        // A successful delete-all empties the adapter, then the empty view is refreshed from the
        // database.
        myUriDelivery.result(UriPackage.DeleteAllVoicemails, new UriDelivery.Result(){
            @Override
            public void result(Uri request, Collection<Uri> responses, UriDelivery.Response.Status status)
            {
                if (status == UriDelivery.Response.Status.OK){
                    getActivity().runOnUiThread(() -> {
                        myAdapter.deleteAllVoiceMails();
                        checkVoicemailCountFeedback();
                    });
                }
            }
        });
    }

    /**
     * Returns early while a receiver exists, so repeated starts register only one.
     */
    private void regReceivers(){
        if (myDownloaderReceiver != null) return;
        myDownloaderReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String req = intent.getStringExtra("com.telvelix.fpvvm.download.request");
                Log.d("action - ", action + "  " + req);
                // An update_vm request reloads that one message by msgId and refreshes its row,
                // and only while the fragment has an activity.
                if ("com.telvelix.fpvvm.download.update_vm".equals(req)) {
                    if(getActivity() != null) {
                        String msg_id = intent.getStringExtra("com.telvelix.fpvvm.download.msg_id");
                        MessageDB mdb = new MessageDB(getContext());
                        try {
                            VoiceMail voicemail = mdb.getMessageByMsgId(msg_id);
                            myAdapter.updateVoicemailDisplay(voicemail);
                        } finally {
                            mdb.close();
                        }
                    }
                }
                else if ("com.telvelix.fpvvm.download.load_messages".equals(req)){
                    loadVoicemailList();
                }

                // These action checks are separate from the request checks above, so one intent
                // can trigger both.
                if("com.telvelix.fpvvm.BROADCAST_REQUESTED".equals(action))
                    mySwipeToRefresh.setRefreshing(true);

                // A finished download batch reloads the full list and stops the spinner.
                if("com.telvelix.fpvvm.DOWNLOADER_ALL_FINISHED".equals(action)) {
                    loadVoicemailList();
                    mySwipeToRefresh.setRefreshing(false);
                }
            }
        };

        IntentFilter myDownloaderIntentFilter = new IntentFilter("com.telvelix.fpvvm.DOWNLOADER_UPDATE");
        myDownloaderIntentFilter.addAction("com.telvelix.fpvvm.BROADCAST_STARTED");
        myDownloaderIntentFilter.addAction("com.telvelix.fpvvm.BROADCAST_REQUESTED");
        myDownloaderIntentFilter.addAction("com.telvelix.fpvvm.DOWNLOADER_ALL_FINISHED");
        myDownloaderIntentFilter.addAction("com.telvelix.fpvvm.download.load_messages");

        // Registered on the activity, so onStop must unregister it there.
        getActivity().registerReceiver(myDownloaderReceiver, myDownloaderIntentFilter);
    }

    private void unregReciever(){
        // Nulling the field lets the next regReceivers register a fresh receiver.
        getActivity().unregisterReceiver(myDownloaderReceiver);
        myDownloaderReceiver = null;
    }

    /**
     * Must be called after onCreateView, since it uses myAdapter. The adapter receives a wrapper
     * that forwards to the given listener and also settles any pending swipe.
     */
    public void setInteractionListener(OnListFragmentInteractionListener Listener) {
        mListener = Listener;
        myAdapter.setListener(new OnListFragmentInteractionListener()
        {
            @Override
            public void onItemClicked(VoiceMail item, VoicemailListItemBinding viewBinding) {
                // Forwards the click first, then commits any swiped row and restores the list
                // background.
                mListener.onItemClicked(item, viewBinding);
                if (myViewHolderForDelete != null) {
                    deleteVoiceMail(myViewHolderForDelete.getVoiceMail());
                    myViewHolderForDelete = null;
                }
                getListView().setBackgroundResource(R.drawable.list_background);
            }

            @Override
            public boolean onListTouched(View v, MotionEvent ev) {
                // With a swiped row pending the touch commits it and returns true, consuming the
                // event; otherwise it returns false.
                if (myViewHolderForDelete != null) {
                    deleteVoiceMail(myViewHolderForDelete.getVoiceMail());
                    myViewHolderForDelete = null;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Callbacks for clicks on list items and touches on the list.
     */
    public interface OnListFragmentInteractionListener {

        /**
         * Receives the clicked voicemail together with the binding of its row.
         */
        void onItemClicked(VoiceMail item, VoicemailListItemBinding viewBinding);
        /**
         * The return value is returned from the RecyclerView's touch listener, so true consumes
         * the event.
         */
        boolean onListTouched(View v, MotionEvent ev);
    }
}
