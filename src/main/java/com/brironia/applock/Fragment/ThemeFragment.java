/*
 * Shows the available themes in a grid and opens ThemeApplyActivity with the tapped theme's name.
 * The adapter is created in onStart once the views and a live activity exist, using the screen
 * width read in onCreateView. On each later start, such as a return from ThemeApplyActivity, the
 * adapter is told to redraw, and onDestroy asks it to clear its bitmaps.
 */
package com.brironia.applock.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brironia.applock.R;
import com.brironia.applock.ThemeApplyActivity;
import com.brironia.applock.adapter.ThemeAdapter;
import com.brironia.applock.theme.Theme;

public final class ThemeFragment extends BaseFragment {
  private GridView themeGrid;
  private ThemeAdapter themeAdapter;

  private int gridWidth;

  @SuppressWarnings("deprecation")
  @Override
  public final int getLayoutId() {
    return R.layout.activity_theme_list;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View ret = super.onCreateView(inflater, container, savedInstanceState);
      themeGrid = (GridView) findView(R.id.gv_theme_list);
      themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Items whose theme is null are ignored.
          Theme t = (Theme) parent.getItemAtPosition(position);
          if (t != null) {
            Intent i = new Intent(getActivity(), ThemeApplyActivity.class);
            i.putExtra("theme", t.name);
            startActivityForResult(i, 1);
          }
        }
      });
      @SuppressWarnings("deprecation")
      Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
      // The full screen width in pixels, handed to the adapter when it is created.
      gridWidth = display.getWidth();
    return ret;
  }

  @Override
  public final void onStart() {
      if (themeGrid != null) {
          if (themeAdapter == null) {
              // If the activity is gone, no adapter is made, and the next onStart tries again.
              if (null != getActivity() && !isActivityGone()) {
                  themeAdapter = new ThemeAdapter(getActivity(), gridWidth);
                  themeGrid.setAdapter(themeAdapter);
              }
          } else {
              themeAdapter.notifyDataSetChanged();
          }
      }
    super.onStart();
  }

  @Override
  public final void onDestroy() {
      if (themeAdapter != null) {
          themeAdapter.clearBitmaps();
      }
      super.onDestroy();
  }
}
