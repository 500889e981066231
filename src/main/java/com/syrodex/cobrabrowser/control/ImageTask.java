/*
 * Downloads and decodes one image URL into a Bitmap off the UI thread, then passes it to an
 * optional HttpBitmapCallback. The callback receives null when the URL is malformed, the read
 * fails or the data cannot be decoded.
 */
package com.syrodex.cobrabrowser.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageTask extends AsyncTask<String, Integer, Bitmap> {

    private HttpBitmapCallback mDelegate;

    public ImageTask(HttpBitmapCallback delegate) {
        this.mDelegate = delegate;
    }

    @Override
    protected Bitmap doInBackground(String... url) {
        InputStream in;
        Bitmap bitmap;

        try {
            URL serverURL = new URL(url[0]);
            in = (InputStream) serverURL.getContent();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution, with no downscaling.
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            return bitmap;
        } catch (MalformedURLException me) {
            me.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap){
        // Without a callback the decoded bitmap is dropped.
        if (mDelegate != null) {
            mDelegate.callback(bitmap);
        }
    }
}
