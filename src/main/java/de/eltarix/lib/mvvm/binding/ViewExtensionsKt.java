/*
 * Static helpers that push bound values into views: a path string becomes the image URI of an
 * AppCompatImageView, and an error info's text becomes a TextInputLayout's error.
 */
package de.eltarix.lib.mvvm.binding;

import android.net.Uri;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textfield.TextInputLayout;

import de.eltarix.lib.mvvm.binding.livedata.LiveErrorField;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extension functions for system views.
 */
public final class ViewExtensionsKt {

    static public void setImagePath(@NotNull AppCompatImageView imgView, @Nullable String path) {
        // A null or blank path clears the image rather than being parsed, so an empty value shows
        // no picture.
        if (path == null || StringsKt.isBlank(path)) imgView.setImageURI(null);
        else
            imgView.setImageURI(Uri.parse(path) );
    }

    static public void setErrorInfo(@NotNull TextInputLayout tilayout,
                                    @NotNull LiveErrorField.ErrorInfo errorInfo) {
        tilayout.setError(errorInfo.get());
    }
}
