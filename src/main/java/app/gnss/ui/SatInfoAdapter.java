/*
 * Fills one list row per satellite with its PRN, signal strength, elevation, azimuth,
 * constellation name and logo, and an in-use marker. Only GSVString.SatInfo items are drawn;
 * anything else leaves the row as it was. Every view is looked up by id and skipped if the layout
 * lacks it, so a layout may omit fields.
 */
package app.gnss.ui;

import app.gnss.R;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.eltarix.lib.base.adapter.MultiLayoutListViewAdapter;
import de.eltarix.lib.core.nmea.GSVString;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import java.util.Locale;

/**
 * View Adapter for satellite info list
 */
public final class SatInfoAdapter extends MultiLayoutListViewAdapter {

  public final int layoutCount;

  /**
   * Constructs the Adapter for the satellite info list
   *
   * @param activity activity for resources
   */
  public SatInfoAdapter(FragmentActivity activity) {
    super(activity, R.layout.adapter_satinfo);
    layoutCount = 1;
  }

  /**
   * One layout only, so every item uses view type 0 to match getLayoutCount of 1.
   */
  @Override
  public final int getItemViewType(ViewItem viewItem) {
    return 0;
  }

  @Override
  public final int getLayoutCount() {
    return layoutCount;
  }

  @Override
  public final void refreshView(View rootView, ViewItem value) {
    Object sat = value.getItemData();
    if (sat instanceof GSVString.SatInfo satInfo) {
      // PRN
      TextView viewPrn = rootView.findViewById(R.id.tv_sat_id);
      if (viewPrn != null) {
        viewPrn.setText(String.valueOf(satInfo.getPrn()));
      }
      // C/N0
      TextView viewStrength = rootView.findViewById(R.id.tv_sat_strength);
      if (viewStrength != null) {
        viewStrength.setText(String.valueOf(satInfo.getStrength()));
      }
      // elevation
      TextView viewElevation = rootView.findViewById(R.id.tv_elevation);
      if (viewElevation != null) {
        // Elevation and azimuth go through the value_angle string resource, so their format and
        // unit text come from resources, not code.
        viewElevation.setText(rootView.getContext().getString(R.string.value_angle, satInfo.getElevation()));
      }
      // azimuth
      TextView viewAzimuth = rootView.findViewById(R.id.tv_azimuth);
      if (viewAzimuth != null) {
        viewAzimuth.setText(rootView.getContext().getString(R.string.value_angle, satInfo.getAzimuth()));
      }
      // constellation
      TextView viewSystem = rootView.findViewById(R.id.txt_sat_system);
      if (viewSystem != null) {
        // Locale.ROOT keeps the upper-casing independent of the device language; for example the
        // name Galileo becomes GALILEO.
        viewSystem.setText(satInfo.getSystem().toString().toUpperCase(Locale.ROOT));
      }
      // set logo
      ImageView imgSystem = rootView.findViewById(R.id.iv_sat_logo);
      if (imgSystem != null) {
        int resId;
        // Any constellation not listed, GPS included, falls to the default and gets the GPS logo.
        switch (satInfo.getSystem()) {
          case Glonass -> resId = R.drawable.logo_glonass;
          case Beidou -> resId = R.drawable.logo_beidou;
          case Galileo -> resId = R.drawable.logo_galileo;
          case Qzss -> resId = R.drawable.logo_qzss;
          case Irnss -> resId = R.drawable.logo_irnss;
          case Sbas -> resId = R.drawable.logo_sbas;
          default -> resId = R.drawable.logo_gps;
        }
        imgSystem.setImageResource(resId);
      }
      ImageView imgState = rootView.findViewById(R.id.iv_sat_in_use);
      if (imgState != null) {
        // Each branch sets both tint and image, so a row view reused for another satellite never
        // keeps the earlier state: in use gives the ok tint and favourite icon, otherwise the
        // neutral tint and placebo icon.
        if (satInfo.getInUse()) {
          ImageViewCompat.setImageTintList(imgState,
                 ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(),R.color.icon_state_ok)));
          imgState.setImageResource(R.drawable.fac_favorite_icon_outline);
        } else {
          ImageViewCompat.setImageTintList(imgState,
                 ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(),R.color.icon_state_neutral)));
          imgState.setImageResource(R.drawable.fac_placebo_icon_outline);
        }
      }
    }
  }
}
