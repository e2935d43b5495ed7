/*
 * Provides a settings dialog that, when confirmed, sends a device and app report by email.
 * onBindDialogView keeps a reference to the comment field, and onDialogClosed later reads it,
 * builds the report lines and opens a chooser of send apps with the comment and report as the
 * message body. Cancelling the dialog sends nothing.
 */
package com.valvania.clipboardmaster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * For Report log screen
 */
public class SendReport extends DialogPreference
{
    private boolean debug = false;
    private String logTag = "SentReport";
    /**
     * Set when the dialog view is bound, so it is available by the time onDialogClosed reads it.
     */
    private EditText commentInput;
    private Context context;

    public SendReport(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        setDialogLayoutResource(R.layout.report_log_dialog);
        this.context = context;
    }

    @Override
    protected void onBindDialogView(final View view)
    {
        super.onBindDialogView(view);

        commentInput = (EditText)view.findViewById(R.id.editComment);
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        // Cancel or dismissal ends here without building or sending anything.
        if (!positiveResult) return;

        if (debug) {
            Log.e("","=============================================");
            Log.e("","            SentReport ");
            Log.e("","=============================================");
        }

        ArrayList<CharSequence> report = new ArrayList<CharSequence>();

        // "kk" gives the hour as 1 to 24.
        String date = (String)DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
        report.add("==============================\n");
        report.add(date + "\n");
        report.add("Model:" + Build.MANUFACTURER + " " + Build.MODEL + "\n");
        report.add("System Version:" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + "\n");
        report.add("Brand:" + Build.DISPLAY + "\n");
        // elapsedRealtime counts deep sleep but uptimeMillis does not, so the two can differ;
        // 7,200,000 ms becomes 120 min.
        report.add("Boot:" + SystemClock.elapsedRealtime()/1000/60 + " min\n");
        report.add("On Use:" + SystemClock.uptimeMillis()/1000/60 + " min\n");
        try {
            // If the package lookup fails, the version line is left out and the report is still
            // sent.
            report.add("App Version:"
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
                    + "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "\n");
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
        report.add("==============================\n");


        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
               "feedback@reports.example"
        });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name) + " " + context.getResources().getString(R.string.mail_subject_report_log));
        // ArrayList.toString wraps the lines in brackets with ", " between them, so the body looks
        // like "[=====\n, date\n, Model:…]".
        emailIntent.putExtra(Intent.EXTRA_TEXT, commentInput.getText()
                + "\n\n\n\n"
                + report.toString()
                + "\n\nThank You !!\n\n");

        try {
            // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
            context.startActivity(Intent.createChooser(emailIntent, "Send report..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        } catch(Throwable e) {
            Toast.makeText(context, "Request failed: " + e.toString(), Toast.LENGTH_LONG).show();
        }

    }
}
