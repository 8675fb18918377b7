/*
 * Shows a dialog that cannot be dismissed by back or outside touches and asks the user to rate,
 * storing the choice in the private ballspreferences store. Cancel dismisses the dialog and resets
 * countrate to 0. Okay cancels the dialog, sets israted to true and then opens the given url with
 * an ACTION_VIEW intent. Both writes use commit, so each is saved synchronously before the handler
 * goes on.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import it.brinolix.springball.R;

public class RateDialog {

    public void showRateDialog(final Context context, final String url) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialogbox_otp);

        // A transparent window background means only what the custom layout draws shows, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final SharedPreferences prefs = context.getSharedPreferences("ballspreferences", Context.MODE_PRIVATE);


        TextView title = dialog.findViewById(R.id.txt_file_path);
        title.setText("RATE US");
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                prefs.edit().putInt("countrate", 0).commit();
            }
        });
        Button btnOkay = dialog.findViewById(R.id.btn_okay);
        btnOkay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                prefs.edit().putBoolean("israted", true).commit();
                // The thread only posts the launch through Gdx.app.postRunnable, so startActivity
                // runs from libGDX's runnable queue on its render thread, not inside this click
                // handler.
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                myIntent.setData(Uri.parse(url));
                                context.startActivity(myIntent);
                            }
                        });
                    }
                });
                t.start();
            }
        });
        dialog.show();
    }

}
