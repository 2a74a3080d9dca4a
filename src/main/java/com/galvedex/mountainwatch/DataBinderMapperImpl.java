/*
 * Lets the data binding framework turn an inflated layout root into its binding class for two
 * layouts: activity_mountain_location and fragment_app_location. getDataBinder first maps the
 * layout resource id to a small local id. It then requires the root view's tag to equal the
 * "layout/<name>_0" string for that layout before constructing the binding. getLayoutId performs
 * the reverse lookup from tag to resource id, and convertBrIdToString maps property ids to names.
 * collectDependencies hands the framework the base adapters mapper so that its bindings are
 * searched as well.
 */
package com.galvedex.mountainwatch;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galvedex.mountainwatch.databinding.ActivityMountainLocationBindingImpl;
import com.galvedex.mountainwatch.databinding.FragmentAppLocationBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0 means "not
   * ours".
   */
  private static final int LAYOUT_ACTIVITYMOUNTAINLOCATION = 1;

  private static final int LAYOUT_FRAGMENTAPPLOCATION = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mountain_location, LAYOUT_ACTIVITYMOUNTAINLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_app_location, LAYOUT_FRAGMENTAPPLOCATION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // A layout outside the table yields 0, skips the block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root without a tag cannot be matched to a layout variant, so this is treated as an error
      // rather than a miss.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMOUNTAINLOCATION: {
          // A known layout whose root has a different tag throws IllegalArgumentException instead
          // of returning null.
          if ("layout/activity_mountain_location_0".equals(tag)) {
            return new ActivityMountainLocationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_mountain_location is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPLOCATION: {
          if ("layout/fragment_app_location_0".equals(tag)) {
            return new FragmentAppLocationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_app_location is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked, and every path through this method ends in null.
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
    // Null tags and tags missing from InnerLayoutIdLookup both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name ("_all"); SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper is returned here so the framework also consults it for layouts this
    // class does not know.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_mountain_location_0", R.layout.activity_mountain_location);
      sKeys.put("layout/fragment_app_location_0", R.layout.fragment_app_location);
    }
  }
}
