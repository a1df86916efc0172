/*
 * Under Robolectric, calls to the static MediaStore.Images.Media.getBitmap are routed here, so
 * code under test gets the bitmap decoded from the real stream behind the uri.
 */
package com.quatelin.taipeifoodblogs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host's media store for reading a picked picture, which Robolectric's own shadow answers with
 * a made-up bitmap: it decodes the picture the uri names, as Android does.
 */
@Implements(MediaStore.Images.Media.class)
public class HostMediaStore {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // try-with-resources closes the stream even if decoding throws; bytes BitmapFactory cannot
        // decode give null rather than an exception.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
