/*
 * Maps layout resource ids and root-view tags to the generated binding classes for eight layouts.
 * getDataBinder turns a resource id into a local code through INTERNAL_LAYOUT_ID_LOOKUP, checks
 * the root view's tag against the expected "layout/<name>_0" string, and builds the matching
 * binding. getLayoutId goes the other way, from tag to resource id, through InnerLayoutIdLookup.
 * convertBrIdToString names the BR ids, and collectDependencies returns the data-binding library's
 * base-adapters mapper as the single dependency.
 */
package com.telvelix.vvm;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.databinding.ActivityMainBindingImpl;
import com.telvelix.vvm.databinding.ActivityTestVoicemailBindingImpl;
import com.telvelix.vvm.databinding.FragmentVoicemailBindingImpl;
import com.telvelix.vvm.databinding.InteractionAreaBindingImpl;
import com.telvelix.vvm.databinding.StaticPlayerBindingImpl;
import com.telvelix.vvm.databinding.TranscriptionLayoutBindingImpl;
import com.telvelix.vvm.databinding.VoicemailListItemBindingImpl;
import com.telvelix.vvm.databinding.VoicemailTitleDetailsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not handled here.
   */
  public static final int LAYOUT_ACTIVITYMAIN = 1;

  public static final int LAYOUT_ACTIVITYTESTVOICEMAIL = 2;

  public static final int LAYOUT_FRAGMENTVOICEMAIL = 3;

  public static final int LAYOUT_INTERACTIONAREA = 4;

  public static final int LAYOUT_STATICPLAYER = 5;

  public static final int LAYOUT_TRANSCRIPTIONLAYOUT = 6;

  public static final int LAYOUT_VOICEMAILLISTITEM = 7;

  public static final int LAYOUT_VOICEMAILTITLEDETAILS = 8;

  /**
   * The capacity of 8 matches the eight layouts put in the static block below. Keys are R.layout
   * ids, and values are the local codes above.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_test_voicemail, LAYOUT_ACTIVITYTESTVOICEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_voicemail, LAYOUT_FRAGMENTVOICEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.interaction_area, LAYOUT_INTERACTIONAREA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.static_player, LAYOUT_STATICPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.transcription_layout, LAYOUT_TRANSCRIPTIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.voicemail_list_item, LAYOUT_VOICEMAILLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.voicemail_title_details, LAYOUT_VOICEMAILTITLEDETAILS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.static_player yields 5, while an id not in the table yields 0 and
    // skips straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Once the id is recognised, a missing tag throws rather than returning null, so a
      // recognised layout never yields a null binding here.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // Each case needs the exact "_0" tag. Any other tag, such as "layout/activity_main_1",
          // throws IllegalArgumentException.
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTESTVOICEMAIL: {
          if ("layout/activity_test_voicemail_0".equals(tag)) {
            return new ActivityTestVoicemailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_test_voicemail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVOICEMAIL: {
          if ("layout/fragment_voicemail_0".equals(tag)) {
            return new FragmentVoicemailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_voicemail is invalid. Received: " + tag);
        }
        case  LAYOUT_INTERACTIONAREA: {
          if ("layout/interaction_area_0".equals(tag)) {
            return new InteractionAreaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for interaction_area is invalid. Received: " + tag);
        }
        case  LAYOUT_STATICPLAYER: {
          if ("layout/static_player_0".equals(tag)) {
            return new StaticPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for static_player is invalid. Received: " + tag);
        }
        case  LAYOUT_TRANSCRIPTIONLAYOUT: {
          if ("layout/transcription_layout_0".equals(tag)) {
            return new TranscriptionLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for transcription_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_VOICEMAILLISTITEM: {
          if ("layout/voicemail_list_item_0".equals(tag)) {
            return new VoicemailListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for voicemail_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VOICEMAILTITLEDETAILS: {
          if ("layout/voicemail_title_details_0".equals(tag)) {
            return new VoicemailTitleDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for voicemail_title_details is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unknown layout ids, since every case from 1 to 8 either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The multi-view overload returns null on null or empty input before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked, and a missing tag throws. With a tag present, or for
    // an unknown id, the method falls through to null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Looks up the exact tag string; for example, "layout/static_player_0" gives
    // R.layout.static_player. Unknown tags give 0, as a null tag does above.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives null for any id other than 0 and 1, because SparseArray.get returns null for a missing
    // key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds one mapper: the data-binding library's base-adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Uses the same ids and names as the constants in BR.
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "NoUse");
    }
  }

  /**
   * Maps each expected root tag to its R.layout id, using the same strings that getDataBinder
   * checks; getLayoutId reads this table.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_main_0", com.telvelix.vvm.R.layout.activity_main);
      sKeys.put("layout/activity_test_voicemail_0", com.telvelix.vvm.R.layout.activity_test_voicemail);
      sKeys.put("layout/fragment_voicemail_0", com.telvelix.vvm.R.layout.fragment_voicemail);
      sKeys.put("layout/interaction_area_0", com.telvelix.vvm.R.layout.interaction_area);
      sKeys.put("layout/static_player_0", com.telvelix.vvm.R.layout.static_player);
      sKeys.put("layout/transcription_layout_0", com.telvelix.vvm.R.layout.transcription_layout);
      sKeys.put("layout/voicemail_list_item_0", com.telvelix.vvm.R.layout.voicemail_list_item);
      sKeys.put("layout/voicemail_title_details_0", com.telvelix.vvm.R.layout.voicemail_title_details);
    }
  }
}
