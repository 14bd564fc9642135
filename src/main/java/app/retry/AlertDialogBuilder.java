package app.retry;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The app's message and confirmation dialogs. A title and an icon resource are optional (null and
 * 0 leave them out); a theme resource selects the dialog style instead.
 */
public final class AlertDialogBuilder {
    public final Context context;
    public final String title;
    public final int iconRes;
    public final int themeRes;

    public AlertDialogBuilder(Context context, String title, int iconRes) {
        this.context = context;
        this.title = title;
        this.iconRes = iconRes;
        this.themeRes = 0;
    }

    public AlertDialogBuilder(Context context, int themeRes) {
        this.context = context;
        this.title = null;
        this.iconRes = 0;
        this.themeRes = themeRes;
    }

    /** A builder with this title and icon; a custom title view replaces both. */
    public AlertDialog.Builder createBuilder(Context ctx, View customTitle) {
        AlertDialog.Builder builder = (themeRes != 0) ? new AlertDialog.Builder(ctx, themeRes) : new AlertDialog.Builder(ctx);
        if (customTitle != null) {
            builder.setCustomTitle(customTitle);
        } else {
            if (title != null) builder.setTitle(title);
            if (iconRes != 0) builder.setIcon(iconRes);
        }
        return builder;
    }

    /** A message with one button. */
    public AlertDialog show(String message, String button, DialogInterface.OnClickListener listener) {
        return createBuilder(context, null).setMessage(message).setPositiveButton(button, listener).show();
    }

    public AlertDialog showMessage(String message, String button, DialogInterface.OnClickListener listener) {
        return show(message, button, listener);
    }

    /** A message with the OK button, which only closes it. */
    public AlertDialog showMessage(String message) {
        return show(message, context.getString(android.R.string.ok), null);
    }

    /** Yes/no question; the callback gets true for yes and false for no. */
    public AlertDialog showConfirm(String message, String yes, String no, Function1<? super Boolean, ?> callback) {
        return createBuilder(context, null).setMessage(message)
                .setPositiveButton(yes, (dialog, which) -> callback.invoke(Boolean.TRUE))
                .setNegativeButton(no, (dialog, which) -> callback.invoke(Boolean.FALSE))
                .show();
    }

    public AlertDialog showConfirmation(String message, String yes, String no, Function1<? super Boolean, ?> callback) {
        return showConfirm(message, yes, no, callback);
    }

    /** A titled message with one button. */
    public AlertDialog showConfirm(String dlgTitle, String message, String button, DialogInterface.OnClickListener listener) {
        return createBuilder(context, null).setTitle(dlgTitle).setMessage(message).setPositiveButton(button, listener).show();
    }
}
