/*
 * Container that does no layout itself, handing each layout pass to the activity's web view
 * controller; its context must be that activity.
 */
package com.bradaza.android.core;

import android.content.Context;
import android.view.ViewGroup;

public class HubViewGroup extends ViewGroup
{
    private PDMainActivity mActivity;

    public HubViewGroup(Context context)
    {
        super(context);
        mActivity = (PDMainActivity) context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        mActivity.getWebViewController().onLayout();
    }
}
