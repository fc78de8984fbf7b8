package com.facebook.react.modules.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.facebook.common.logging.FLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body built from a content URI or a base64 data URI. The stream opened in the constructor
 * is the one that gets written.
 */
public class UriRequestBody extends RequestBody {
    private final Context mContext;
    private final MediaType mMediaType;
    private final Uri mFileContentUri;
    private final InputStream mInputStream;

    public UriRequestBody(Context context, MediaType mediaType, Uri fileContentUri) throws Exception {
        mContext = context;
        mMediaType = mediaType;
        mFileContentUri = fileContentUri;
        mInputStream = newInputStream();
    }

    private InputStream newInputStream() throws Exception {
        // For data URIs, the text after the first comma is base64-decoded, read as a bitmap and
        // re-encoded as PNG; a payload that is no image is sent as decoded. PNG ignores the quality
        // argument.
        if (mFileContentUri.toString().startsWith("data:")) {
            byte[] decodedString = Base64.decode(mFileContentUri.toString().split(",")[1], Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            if (decodedByte == null) {
                return new ByteArrayInputStream(decodedString);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            decodedByte.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return new ByteArrayInputStream(stream.toByteArray());
        } else {
            return mContext.getContentResolver()
                    .openInputStream(mFileContentUri);
        }
    }

    /**
     * Opens a new stream on each call, separate from the one writeTo uses. Returns null, after
     * logging, when opening fails or gives no stream.
     */
    public Source getSource() {
        try {
            InputStream is = newInputStream();
            if (is != null) {
                return Okio.source(is);
            }
        } catch (Exception e) {
            FLog.e("ReactNative",
                    "Could not retrieve file for contentUri " + mFileContentUri,
                    e);
        }
        return null;
    }

    @Override
    public MediaType contentType() {
        return mMediaType;
    }

    /**
     * The length is what the decoded data URI holds; a content stream may report fewer bytes as
     * available than it has, so its length is unknown (-1). 0 if the check throws.
     */
    @Override
    public long contentLength() {
        try {
            return mInputStream instanceof ByteArrayInputStream ? mInputStream.available() : -1;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Writes the stream opened at construction and closes it afterwards, so the body can be
     * written once.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(mInputStream);
            sink.writeAll(source);
        } finally {
            Util.closeQuietly(source);
        }
    }
}
