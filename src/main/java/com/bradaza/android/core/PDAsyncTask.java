/*
 * Async task whose background step does nothing and returns null.
 */
package com.bradaza.android.core;

import android.os.AsyncTask;

public class PDAsyncTask extends AsyncTask
{
    @Override
    protected Object doInBackground(Object[] objects)
    {
        return null;
    }
}
