/*
 * Fills one list row per GGA sentence with its latitude, longitude and UTC time of day. Items that
 * are not GGAString objects leave the row untouched, and each field is written only when both its
 * value and its TextView exist.
 */
package app.gnss.ui;

import app.gnss.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.eltarix.lib.base.adapter.MultiLayoutListViewAdapter;
import de.eltarix.lib.core.coord.Angle;
import de.eltarix.lib.core.coord.CoordWGS84;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.utils.time.SimpleTime;

import java.util.Locale;

/**
 * View Adapter for the position list
 */
public final class PositionAdapter extends MultiLayoutListViewAdapter {

  public final int layoutCount;

  /**
   * Constructs the Adapter for the position list
   *
   * @param context context for resources
   */
  public PositionAdapter(Context context) {
    super(context, R.layout.adapter_provider);
    layoutCount = 1;
  }

  /**
   * With a single layout, every item maps to view type 0, matching getLayoutCount of 1.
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
    Object gga = value.getItemData();
    if (gga instanceof GGAString ggaString) {
      CoordWGS84 pos = ggaString.getPosition();
      // Without a position the coordinate views keep whatever text they had; the time is still
      // written.
      if (pos != null) {
        TextView viewLat = rootView.findViewById(R.id.tv_cell_lat);
        if (viewLat != null) {
          // The coordinates are read as radians, then formatted as degrees, minutes and seconds
          // with a latitude or longitude sign style.
          Angle coordBuf = new Angle(pos.getLatitude(), Angle.System.Rad);
          String latStr = coordBuf.getFormatted(Angle.FmtUnit.DegMinSec, 4, Angle.FmtSign.Latitude);
          viewLat.setText(latStr);
        }
        TextView viewLon = rootView.findViewById(R.id.tv_cell_lon);
        if (viewLon != null) {
          Angle coordBuf = new Angle(pos.getLongitude(), Angle.System.Rad);
          String lonStr = coordBuf.getFormatted(Angle.FmtUnit.DegMinSec, 4, Angle.FmtSign.Longitude);
          viewLon.setText(lonStr);
        }
      }
      SimpleTime utcTime = ggaString.getUtcTime();
      if (utcTime != null) {
        // Each field is zero-padded to two digits: hour 9, minute 5, second 3 gives "09:05:03";
        // Locale.US keeps the digits ASCII.
        String strTime = String.format(Locale.US,
                                                "%02d:%02d:%02d",
                                                utcTime.getHour(), utcTime.getMinute(), utcTime.getSecond());
        TextView viewTime = rootView.findViewById(R.id.tv_cell_info);
        if (viewTime != null) {
          viewTime.setText(strTime);
        }
      }

    }
  }

}
