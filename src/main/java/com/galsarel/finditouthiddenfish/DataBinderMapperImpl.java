/*
 * Connects eight layout resources to their generated binding classes. getDataBinder turns a layout
 * resource id into a local constant from 1 to 8 using INTERNAL_LAYOUT_ID_LOOKUP, checks the root
 * view's tag and builds the matching binding. getLayoutId does the reverse, from tag string to
 * resource id, through InnerLayoutIdLookup, so the two tables and the switch must list the same
 * layouts with the same tags. convertBrIdToString resolves the single BR id. collectDependencies
 * returns the androidx base-adapter mapper as the only dependency.
 */
package com.galsarel.finditouthiddenfish;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galsarel.finditouthiddenfish.databinding.ActivityGameBindingImpl;
import com.galsarel.finditouthiddenfish.databinding.ActivityOffbgBindingImpl;
import com.galsarel.finditouthiddenfish.databinding.ActivitySplashBindingImpl;
import com.galsarel.finditouthiddenfish.databinding.ActivityStartBindingImpl;
import com.galsarel.finditouthiddenfish.databinding.CongratsBindingImpl;
import com.galsarel.finditouthiddenfish.databinding.ExitDialogBindingImpl;
import com.galsarel.finditouthiddenfish.databinding.FragmentGameBindingImpl;
import com.galsarel.finditouthiddenfish.databinding.RetryLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to mean
   * "layout not handled here".
   */
  private static final int LAYOUT_ACTIVITYGAME = 1;

  private static final int LAYOUT_ACTIVITYOFFBG = 2;

  private static final int LAYOUT_ACTIVITYSPLASH = 3;

  private static final int LAYOUT_ACTIVITYSTART = 4;

  private static final int LAYOUT_CONGRATS = 5;

  private static final int LAYOUT_EXITDIALOG = 6;

  private static final int LAYOUT_FRAGMENTGAME = 7;

  private static final int LAYOUT_RETRYLAYOUT = 8;

  /**
   * The capacity of 8 matches the eight layouts registered in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    // Each resource id maps to its local constant, for example R.layout.congrats maps to 5 and
    // R.layout.retry_layout maps to 8.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_game, LAYOUT_ACTIVITYGAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_offbg, LAYOUT_ACTIVITYOFFBG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_start, LAYOUT_ACTIVITYSTART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.congrats, LAYOUT_CONGRATS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.exit_dialog, LAYOUT_EXITDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_game, LAYOUT_FRAGMENTGAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.retry_layout, LAYOUT_RETRYLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout missing from the table, such as R.layout.gallery, yields 0, skips the block and
    // reaches return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout requires a tag on its root view, and a missing tag throws before any case
      // is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag "layout/<name>_0". For example, R.layout.fragment_game
      // becomes 7, so the tag must equal "layout/fragment_game_0" to build
      // FragmentGameBindingImpl. Any other tag throws IllegalArgumentException with the layout
      // name and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYGAME: {
          if("layout/activity_game_0".equals(tag)) {
            return new ActivityGameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_game is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOFFBG: {
          if("layout/activity_offbg_0".equals(tag)) {
            return new ActivityOffbgBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_offbg is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTART: {
          if("layout/activity_start_0".equals(tag)) {
            return new ActivityStartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_start is invalid. Received: " + tag);
        }
        case  LAYOUT_CONGRATS: {
          if("layout/congrats_0".equals(tag)) {
            return new CongratsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for congrats is invalid. Received: " + tag);
        }
        case  LAYOUT_EXITDIALOG: {
          if("layout/exit_dialog_0".equals(tag)) {
            return new ExitDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for exit_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGAME: {
          if("layout/fragment_game_0".equals(tag)) {
            return new FragmentGameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_game is invalid. Received: " + tag);
        }
        case  LAYOUT_RETRYLAYOUT: {
          if("layout/retry_layout_0".equals(tag)) {
            return new RetryLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for retry_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup returned 0.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which keeps that read from
    // throwing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked, and a null tag throws. No branch
    // builds a binding, so every path that does not throw ends in null.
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
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Checking for null before unboxing avoids a NullPointerException. For example,
    // "layout/congrats_0" returns R.layout.congrats, and an unlisted tag returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, mapped to "_all"; SparseArray.get returns null for any other id.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 fits the single mapper added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested holder class, this table is initialized only when the class is first used, by
   * convertBrIdToString.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * The keys must match exactly the tag strings checked in getDataBinder, or a tag resolved here
   * would be rejected there.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_game_0", R.layout.activity_game);
      sKeys.put("layout/activity_offbg_0", R.layout.activity_offbg);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/activity_start_0", R.layout.activity_start);
      sKeys.put("layout/congrats_0", R.layout.congrats);
      sKeys.put("layout/exit_dialog_0", R.layout.exit_dialog);
      sKeys.put("layout/fragment_game_0", R.layout.fragment_game);
      sKeys.put("layout/retry_layout_0", R.layout.retry_layout);
    }
  }
}
