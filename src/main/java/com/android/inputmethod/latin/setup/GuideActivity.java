/*
 * Portrait-only host screen for a guide dialog. It passes the intent's guide type to the dialog,
 * finishes when the dialog is dismissed, and dismisses the dialog itself after four seconds.
 */
package com.android.inputmethod.latin.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zentelin.keyboard.iphonekeyboard.R;

public class GuideActivity extends Activity {


    GuideDialogEnable guideDialog;

    int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the orientation request is ignored so the screen still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        // With no "guide_type" extra the value is 100, which makes the dialog inflate its enable
        // layout.
        type=getIntent().getIntExtra("guide_type",100);
        setContentView(R.layout.iphone_activity_guide);

        guideDialog=new GuideDialogEnable(GuideActivity.this,type);
        guideDialog.setCanceledOnTouchOutside(true);
        guideDialog.setCancelable(true);
        guideDialog.setAnimationEnable(true);

        // Every dismissal, by touch, back press or timer, closes this activity.
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

        finish();
            }
        });


        guideDialog.show();
// After 4000 ms the dialog is dismissed; because animation is enabled, the exit animation plays
// before the dialog and then the activity close.
new Handler().postDelayed(new Runnable() {
    @Override
    public void run() {
        guideDialog.dismiss();
    }
},4000L);


    }
}
