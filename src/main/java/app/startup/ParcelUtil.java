/*
 * Mostly static helpers for a length-prefixed Parcel layout, where each field starts with an int
 * header whose high 16 bits hold its size, or a following int does when those bits are all ones.
 * Each field reader records the position after the header and returns null for size 0. It then
 * jumps to start plus size, which keeps reads aligned however many bytes the payload read
 * consumed. readObjectEnd and enforceFullyRead bound a whole object. Other helpers cover trace
 * sections, RecyclerView scrollbar maths, failure results and time conversion, and the abstract
 * methods are left to subclasses.
 */
package app.startup;

import adlog.AdDebugState;
import adlog.AdLog;

import callbacks.EventCallback;

import concurrent.PendingFuture;

import futures.ListenerNode;
import futures.SharedState;
import futures.ThreadNode;

import result.FailureResult;

import shape.ShapeTarget;

import text.Strings;

import time.TimeUnitHolder;

import trace.TraceChecker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Trace;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader$ParseException;
import com.google.android.gms.internal.ads.V7;
import com.google.android.gms.internal.ads.ds;
import com.google.android.gms.internal.ads.m7;
import com.google.android.gms.internal.ads.zd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class ParcelUtil implements EventCallback {
  /**
   * Filled lazily by isTraceEnabled below API 29, together with traceTagApp, and reused on later
   * calls.
   */
  public static Method isTagEnabledMethod;
  public static long traceTagApp;

  public abstract boolean compareItems(SharedState callback, ListenerNode oldItem, ListenerNode newItem);

  public abstract boolean equalsItems(SharedState callback, Object oldItem,
    Object newItem);

  public abstract boolean isSameItem(SharedState callback, ThreadNode first,
    ThreadNode second);

  @Override
  public void onBegin() {
  }

  @Override
  public void onEnd() {
  }

  public abstract void updateSelection(ThreadNode previous, ThreadNode current);

  public abstract void reportError(ThreadNode state, Thread thread);

  public abstract InputFilter[] filterInputs(InputFilter[] inputFilters);

  public abstract TransformationMethod setTransformationMethod(TransformationMethod method);

  public abstract boolean isEnabled();

  public abstract void setRetainState(boolean a);

  public abstract void setTypeface(Typeface typeface, boolean b);

  public abstract void applyScale(ShapeTarget canvas, float width, float height);

  public abstract void setMode(int i);

  public abstract void setAnimating(boolean a);

  public static boolean readBoolean(Parcel parcel, int i) {
    enforceFixedSize(parcel, i, 4);

    // The field must be exactly 4 bytes; any non-zero int reads as true.
    return parcel.readInt() != 0;
  }

  public static IBinder readBinder(Parcel parcel, int i) {
    int readSize = readSize(parcel, i);
    int iDataPosition = parcel.dataPosition();
    // A zero size returns null before any payload is read, although the header and any extended
    // size int have already been consumed.
    if (readSize == 0)
      return null;

    IBinder ret = parcel.readStrongBinder();
    // Sets the position to the recorded start plus the declared size, regardless of how many bytes
    // readStrongBinder used.
    parcel.setDataPosition(iDataPosition + readSize);
    return ret;
  }

  public static int readInt(Parcel parcel, int i) {
    enforceFixedSize(parcel, i, 4);
    return parcel.readInt();
  }

  public static long readLong(Parcel parcel, int i) {
    enforceFixedSize(parcel, i, 8);
    return parcel.readLong();
  }

  public static void enforceFixedSize(Parcel parcel, int i, int i2) {
    // Throws ParseException when the declared size differs, for example a long field, which
    // expects 8, declared as 4.
    int readSize = readSize(parcel, i);
    if (readSize != i2) {
      String hexString = Integer.toHexString(readSize);
      throw new SafeParcelReader$ParseException(Strings.appendSuffix(Strings.buildPrefix("Expected size ", " got ", i2, " (0x", readSize), hexString, ")"), parcel);
    }
  }

  public static void enforceFullyRead(Parcel parcel, int i) {
    // The position must match the end exactly, so unread trailing bytes fail just as an overread
    // does.
    if (parcel.dataPosition() != i)
      throw new SafeParcelReader$ParseException(m7.l(i, "Overread allowed size end="), parcel);
  }

  public static int readSize(Parcel parcel, int i) {
    // Example: header 0x00080002 gives size 8 from its high half. A header whose high half is
    // 0xFFFF makes the size the next int in the parcel, consuming four more bytes.
    return (i & -65536) != -65536 ? (char) (i >> 16) : parcel.readInt();
  }

  public static void skipField(Parcel parcel, int i) {
    // Skipping uses only the declared size, so the header must belong to the field at the current
    // position.
    int readSize = readSize(parcel, i);
    parcel.setDataPosition(parcel.dataPosition() + readSize);
  }

  public static void enforceSize(Parcel parcel, int i, int i2) {
    // Unlike enforceFixedSize, this reads nothing from the parcel; it only compares two sizes
    // already in hand.
    if (i != i2)
      throw new SafeParcelReader$ParseException(Strings.appendSuffix(Strings.buildPrefix("Expected size ", " got ", i2, " (0x", i), Integer.toHexString(i), ")"), parcel);
  }

  public final static void throwIfFailed(Object result) {
    try {
      // A FailureResult's exception leaves through rethrow, so checked exceptions pass through
      // unwrapped. Any other value returns normally.
      if (result instanceof FailureResult)
        throw ((FailureResult) result).exception;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static byte[] readByteArray(Parcel parcel, int i) {
    int readSize = readSize(parcel, i);
    int iDataPosition = parcel.dataPosition();
    if (readSize == 0)
      return null;

    byte[] ret = parcel.createByteArray();
    parcel.setDataPosition(iDataPosition + readSize);
    return ret;
  }

  public static void walkViewParents(EditorInfo editorInfo, InputConnection inputConnection, TextView view) {
    if (inputConnection == null || editorInfo.hintText != null)
      return;

    ViewParent viewParent = view.getParent();
    // Climbs while the parent is itself a View, stopping at the first parent that is not a View,
    // or at null.
    while (viewParent instanceof View)
      viewParent = viewParent.getParent();
  }

  public static String readString(Parcel parcel, int i) {
    int readSize = readSize(parcel, i);
    int iDataPosition = parcel.dataPosition();
    if (readSize == 0)
      return null;

    String string = parcel.readString();
    parcel.setDataPosition(iDataPosition + readSize);
    return string;
  }

  public final static FailureResult wrapFailure(Throwable exception) {
    return new FailureResult(exception);
  }

  public static int readObjectEnd(Parcel parcel) {
    // readSize may consume one more int for an extended size before the start position is
    // recorded.
    int i = parcel.readInt();
    int readSize = readSize(parcel, i);
    int iDataPosition = parcel.dataPosition();
    // The char cast keeps only the low 16 bits, which must equal 0x4f45 or parsing fails.
    if ((char) i != '\u4f45')
      throw new SafeParcelReader$ParseException("Expected object header. Got 0x".concat(String.valueOf(Integer.toHexString(i))), parcel);

    int i3 = iDataPosition + readSize;
    // Rejects an end that wrapped below the start through int overflow or that passes dataSize.
    // For example, start 100 and size 40 give end 140, which is valid only if dataSize is at least
    // 140.
    if (i3 >= iDataPosition && i3 <= parcel.dataSize())
      return i3;

    throw new SafeParcelReader$ParseException(Strings.formatRange(iDataPosition, i3, "Size read is invalid start=", " end="), parcel);
  }

  public static Bundle readBundle(Parcel parcel, int i) {
    int readSize = readSize(parcel, i);
    int iDataPosition = parcel.dataPosition();
    if (readSize == 0)
      return null;

    Bundle readBundle = parcel.readBundle();
    parcel.setDataPosition(iDataPosition + readSize);
    return readBundle;
  }

  /**
   * Returns the value one above the input, so 0, 1 and 2 map to 1, 2 and 3. Any other input, such
   * as 5 or -1, falls back to 1.
   */
  public static int lookupEnumValue(int enumAsInt) {
    int[] values = {1, 2, 3};
    for (int i = 0; i < 3; i++) {
      int i2 = values[i];
      if (i2 == 0)
        throw null;
      if ((i2 - 1) == enumAsInt)
        return i2;
    }
    return 1;
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
    throw (T) th;
  }

  public static void beginTrace(String sectionName) {
    // Trace.beginSection rejects names longer than 127 characters, so longer names are cut to
    // their first 127.
    if (sectionName.length() > 127)
      sectionName = sectionName.substring(0, 127);

    Trace.beginSection(sectionName);
  }

  public static void updateAdDebugLogging(Context context)
  {
    // Returns at once unless this flag is true. The later checks also require developer options to
    // be on and debug logging not already enabled before the update starts.
    if (!(Boolean) V7.a.s())
      return;
    int enablement;
    try {
      // Reads the global developer-settings switch, defaulting to 0. A failing lookup is logged
      // and the update is skipped.
      enablement = android.provider.Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0);
    } catch (Exception e) {
      AdLog.logError(e, "Fail to determine debug setting.");
      return;
    }
    if (enablement == 0)
      return;
    boolean enabled;
    // The enabled flag is read under AdDebugState.lock and copied to a local before it is checked.
    synchronized (AdDebugState.lock) {
      enabled = AdDebugState.enabled;
    }
    if (enabled)
      return;

    PendingFuture g = new zd(context).g();
    AdLog.logInfo("Updating ad debug logging enablement.");
    ds.k(g, "AdDebugLogUpdater.updateEnablement");
  }

  public static int computeItemRange(RecyclerView.State state, OrientationHelper helper, View startChild,
    View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
    // Returns 0 when layoutManager.v() or state.b() is 0 or either bounding child is missing.
    // computeScrollOffset and computeScrollExtent use the same guard.
    if (layoutManager.v() == 0 || state.b() == 0 || startChild == null || endChild == null) {
      return 0;
    }
    // If smooth scrollbar is enabled, we want to get the difference between top-left corner of the start view and
    // bottom-right corner of the last view.
    if (smoothScrollbarEnabled) {
      int measuredRange = helper.b(endChild) - helper.e(startChild); // The current measured distance.
      // The pixel span is capped at helper.l(). Without smooth scrolling the result is an
      // inclusive count instead, so H values 3 and 7 give 5.
      return Math.min(helper.l(), measuredRange);
    } else {
      return Math.abs(RecyclerView.LayoutManager.H(startChild) - RecyclerView.LayoutManager.H(endChild)) + 1;
    }
  }

  public static int computeScrollOffset(RecyclerView.State state, OrientationHelper helper, View startChild,
    View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
    if (layoutManager.v() == 0 || state.b() == 0 || startChild == null || endChild == null) {
      return 0;
    }

    int minPosition = Math.min(RecyclerView.LayoutManager.H(startChild), RecyclerView.LayoutManager.H(endChild));
    int maxPosition = Math.max(RecyclerView.LayoutManager.H(startChild), RecyclerView.LayoutManager.H(endChild));
    int itemsBefore = reverseLayout
            ? Math.max(0, state.b() - maxPosition - 1)
            : Math.max(0, minPosition);
    if (!smoothScrollbarEnabled) {
      return itemsBefore;
    }
    // Average pixels per item times the items before, plus the start child's offset from the start padding.
    float averagePixelsPerItem = (float) Math.abs(helper.b(endChild) - helper.e(startChild)) / (Math.abs(RecyclerView.LayoutManager.H(startChild) - RecyclerView.LayoutManager.H(endChild)) + 1);
    return Math.round(itemsBefore * averagePixelsPerItem + (helper.k() - helper.e(startChild)));
  }

  public static int computeScrollExtent(RecyclerView.State state, OrientationHelper helper, View startChild,
    View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
    if (layoutManager.v() == 0 || state.b() == 0 || startChild == null || endChild == null) {
      return 0;
    }
    if (!smoothScrollbarEnabled) {
      return state.b();
    }
    // Average pixels per visible item times the item count.
    return (int) (((float) (helper.b(endChild) - helper.e(startChild)) / (float) (Math.abs(RecyclerView.LayoutManager.H(startChild) - RecyclerView.LayoutManager.H(endChild)) + 1)) * (float) state.b());
  }

  public final static long convertTimeUnit(long sourceDuration, TimeUnitHolder sourceUnit, TimeUnitHolder targetUnit) {
    // TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE, so
    // 1500 milliseconds converted to seconds give 1.
    return targetUnit.timeUnit.convert(sourceDuration, sourceUnit.timeUnit);
  }

  public static Object[] readTypedArray(Parcel parcel, int i, Parcelable.Creator creator) {
    int readSize = readSize(parcel, i);
    int iDataPosition = parcel.dataPosition();
    if (readSize == 0)
      return null;

    Object[] typedArray = parcel.createTypedArray(creator);
    parcel.setDataPosition(iDataPosition + readSize);
    return typedArray;
  }

  public static String[] readStringArray(Parcel parcel, int i) {
    int readSize = readSize(parcel, i);
    int iDataPosition = parcel.dataPosition();
    if (readSize == 0)
      return null;

    String[] createStringArray = parcel.createStringArray();
    parcel.setDataPosition(iDataPosition + readSize);
    return createStringArray;
  }

  public static ArrayList readStringArrayList(Parcel parcel, int i) {
    int readSize = readSize(parcel, i);
    int iDataPosition = parcel.dataPosition();
    if (readSize == 0)
      return null;

    ArrayList<String> createStringArrayList = parcel.createStringArrayList();
    parcel.setDataPosition(iDataPosition + readSize);
    return createStringArrayList;
  }

  public static Parcelable readParcelable(Parcel parcel, int i, Parcelable.Creator creator) {
    int readSize = readSize(parcel, i);
    int iDataPosition = parcel.dataPosition();
    if (readSize == 0)
      return null;

    // The creator reads from the current position, and the following jump realigns to start plus
    // size whatever the creator consumed.
    Parcelable parcelable = (Parcelable) creator.createFromParcel(parcel);
    parcel.setDataPosition(iDataPosition + readSize);
    return parcelable;
  }

  public static boolean isTraceEnabled() {
    // From API 29 the check goes to TraceChecker. Older versions call Trace.isTagEnabled with the
    // TRACE_TAG_APP value through reflection.
    if (Build.VERSION.SDK_INT >= 29) {
      return TraceChecker.isEnabled();
    }
    try {
      if (ParcelUtil.isTagEnabledMethod == null) {
        ParcelUtil.traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
        ParcelUtil.isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
      }
      return (boolean)Boolean.class.cast(ParcelUtil.isTagEnabledMethod.invoke(null, ParcelUtil.traceTagApp));
    } catch (Exception e) {
      // An exception thrown inside isTagEnabled is unwrapped: a RuntimeException cause is rethrown
      // as is, and any other cause is wrapped in a new RuntimeException.
      if (e instanceof InvocationTargetException) {
        final Throwable cause = e.getCause();
        if (cause instanceof RuntimeException)
          throw (RuntimeException) cause;
        throw new RuntimeException(cause);
      }
      // Lookup failures, such as a missing field or method, are only logged at verbose level, and
      // the method then reports false.
      Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
    }
    return false;
  }

}
