package de.eltarix.lib.utils.view;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.graphics.drawable.DrawableCompat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import de.eltarix.lib.tracelog.Logger;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertBox.java
 *
 * Einfache Warn-Box mit Titel, Text und OK-Button.
 * Wird mit createMsg() erzeugt, optional mit setIcon() ergänzt
 * und mit showDlg() angezeigt.
 */
public final class AlertBox {

    private AlertDialog.Builder m_DlgBuilder;

    // --- Konstruktor
    public AlertBox() {
    }

    /**
     * Setzt die Information für eine Warnung.
     * <p>
     * Der OK-Button schließt den Dialog wieder.
     *
     * @param actCtx Aktueller (Activity)-Context
     * @param themeResId Theme-ID für den Dialog
     * @param msgTitle Titel der Warnung
     * @param msgText Text der Nachricht
     * @return Alert-Box selbst für Übergabe an Dialog-Anzeige
     */
    public AlertBox createMsg(Context actCtx,
                              int themeResId,
                              String msgTitle,
                              String msgText) {

        // The OK button cancels the dialog rather than dismissing it, so any cancel listener on
        // the dialog also fires.
        DialogInterface.OnClickListener onOkClickListener = AlertBox::onCancelClicked;

        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(actCtx, themeResId);
        builder.setTitle(msgTitle);
        builder.setMessage(msgText);
        // The OK label comes from the platform's android.R.string.ok and is resolved through the
        // params' context.
        builder.setPositiveButton(android.R.string.ok, onOkClickListener);

        // The builder is stored only once it is fully set up; until createMsg has run, setIcon and
        // showDlg change nothing.
        m_DlgBuilder = builder;
        return this;
    }

    // Setzt ein Icon; bei overlayColor >= 0 wird es mit dieser Farb-Ressource eingefärbt.
    public AlertBox setIcon(Context actCtx, int iconId, int overlayColor) {

        try {
            Resources resources = actCtx.getResources();
            Drawable icon = resources.getDrawable(iconId, null);
            // If no drawable is found, the box is returned unchanged.
            if(icon == null) {
                return this;
            }

            // A negative overlayColor means no tint. Any value of 0 or more is treated as a color
            // resource id.
            if(overlayColor >= 0) {
                icon = DrawableCompat.wrap(icon);
                icon.setTint(ResourcesCompat.getColor(actCtx.getResources(), overlayColor, null));
            }

            // When setIcon is called before createMsg, the drawable is loaded but then dropped.
            if(m_DlgBuilder != null) {
                m_DlgBuilder.setIcon(icon);
            }
        } catch (Exception e) {
            // Any failure, such as a missing resource, is only logged, and the box is returned
            // without an icon.
            Logger.INSTANCE.ex(e);
        }

        return this;
    }

    // Schließt den Dialog beim Klick auf "OK".
    public static void onCancelClicked(DialogInterface dialog, int which) {dialogCancel(dialog, which); }
    private static void dialogCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Zeigt den Dialog an, falls er vorher mit createMsg() erzeugt wurde.
     */
    public void showDlg() {
        if (m_DlgBuilder != null) {
            m_DlgBuilder.show();
        }
    }
}
