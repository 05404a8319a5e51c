package com.bradaza.android.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Shows one alert at a time on the UI thread. The result goes to the callback as 1 for positive or
 * 2 for negative.
 */
public class PDMessageBox
{
    private PDMainActivity mActivity;

    private Callback mCallback;
    /**
     * Set in show and cleared only on dismissal. Calls to show while it is set are dropped.
     */
    private boolean boxActive = false;
    private final String TAG = "#PDMessageBox";
    private void goImmersive()
    {
        mActivity.goImmersive();
    }

    /**
     * callback for reporting result from message box
     */
    public interface Callback
    {
        /**
         * @param messageType
         * the following codes may be reported:<br><br>
         * index 1 for positive button click<br>
         * index 2 for negative button click
         */
        public void messageResult(int messageType);
    }

    private class MessageBoxRunnable implements Runnable
    {
        private Context context ;
        private String title;
        private String body;
        private String positiveLabel;
        private String negativeLabel;
        final PDMessageBox.Callback cbi;

        public MessageBoxRunnable(Context context, String title, String body, String positiveLabel, String negativeLabel, Callback cb)
        {
            this.context = context;
            this.title = title;
            this.body = body;
            this.positiveLabel = positiveLabel;
            this.negativeLabel = negativeLabel;
            this.cbi = cb;
        }

        public void run()
        {
            AlertDialog.Builder     dialog = new AlertDialog.Builder(context);

            dialog.setTitle(this.title);
            dialog.setMessage(this.body);
            dialog.setPositiveButton(this.positiveLabel, new DialogInterface.OnClickListener()
                                     {
                                         @Override
                                         public void onClick(DialogInterface dialogInterface, int i)
                                         {
                                             report(1);
                                         }
                                     }
            );

            // Runs on every dismissal. After a button click report() has already reported, so only a
            // dismissal without one reports here: 2 when a non-empty negative label exists, else 1.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    boxActive = false;
                    if(negativeLabel != null && negativeLabel.length() != 0)
                    {
                        report(2);
                    }
                    else
                    {
                        report(1);
                    }
                }
            });

            // Any non-null label adds the negative button. The back-key rule below needs a
            // non-empty one.
            if (this.negativeLabel != null)
            {
                dialog.setNegativeButton(this.negativeLabel, new DialogInterface.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(DialogInterface dialogInterface, int i)
                                             {
                                                 report(2);
                                             }
                                         }
                );
            }

            // With a negative label, back acts as the negative button: it reports 2 and closes the
            // dialog. Without one, back and outside touches cannot cancel the dialog.
            if (negativeLabel != null && negativeLabel.length() != 0)
            {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        boolean keyHandled = false;
                         /* Overriding back button so when it should instead be 'blocking'
                         * the messagebox, causing it to select the negative button
                          */
                        if(keyCode == KeyEvent.KEYCODE_BACK
                        && negativeLabel != null
                        && negativeLabel.length() > 0)
                        {
                            report(2);
                            dialog.dismiss();
                            keyHandled = true;
                        }
                    return keyHandled;
                    }
                });
            }
            else
            {
                dialog.setCancelable(false);
            }
            dialog.create();
            dialog.show();
        }

        private boolean reported = false;

        private void report(final int buttonId)
        {
            // Each box reports once. Immersive mode is restored before the result is passed on.
            if (reported) return;
            reported = true;
            goImmersive();
            cbi.messageResult(buttonId);
        }
    }

    public PDMessageBox(PDMainActivity mainActivity, Callback cb)
    {
        mActivity = mainActivity;
        mCallback = cb;
    }

    public void show(String title, String body, String positiveLabel, String negativeLabel)
    {
        if(!boxActive)
        {
            boxActive = true;
            // boxActive is set on the caller's thread before posting, so a second call made before
            // the dialog appears is dropped too.
            mActivity.runOnUiThread(new MessageBoxRunnable(mActivity,title, body, positiveLabel, negativeLabel, mCallback));
        }
    }
}
