/*
 * Sends collected responses by one of three routes: uploading everything after a connectivity
 * check, opening the per-candidate upload screen, or zipping the response folder through
 * ZipperAndSender. A "C-S" menu item offers two roles. As a server, the device needs its Wi-Fi
 * hotspot on; as a client, it joins a Wi-Fi network and sends responses to a server IP. The client
 * path runs showDialog(1); onCreateDialog builds the IP dialog once, and onPrepareDialog wires its
 * buttons before every showing, ending in ClientResponseAsyncTask with the validated address.
 */
package com.zentera.assessment.ciiskills;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.ClientResponseAsyncTask;
import com.zentera.assessment.miscellaneous.ServerDialog;
import com.zentera.assessment.miscellaneous.ZipperAndSender;
import com.zentera.assessment.upload.IndividualActivity;
import com.zentera.assessment.upload.UploadStatus;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class SyncActivity extends AdminActivity implements View.OnClickListener {
    RelativeLayout BtnAll, BtnIndividual, BtnSendVia;
    private SqliteDbhelper db;
    /**
     * These hotspot state codes are compared with the integer returned by the reflective
     * getWifiApState call in the Server handler; only ENABLED and ENABLING lead to a dialog.
     */
    public static int AP_STATE_DISABLING=10;
    public static int AP_STATE_DISABLED=11;
    public static int AP_STATE_ENABLING=12;
    public static int AP_STATE_ENABLED =13;
    public static int AP_STATE_FAILED =14;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Runtime.getRuntime().gc();
        getSupportActionBar().setTitle("Sync Response");

        setContentView(R.layout.activity_sync);
        TextView green=(TextView)findViewById(R.id.green);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            green.setText("V"+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        db = SqliteDbhelper.getInstance(getApplicationContext());
        BtnAll = (RelativeLayout) findViewById(R.id.synallBtn);
        BtnAll.setOnClickListener(this);
        BtnIndividual = (RelativeLayout) findViewById(R.id.syncIndvidualBtn);
        BtnIndividual.setOnClickListener(this);
        BtnSendVia = (RelativeLayout) findViewById(R.id.sendVia);
        BtnSendVia.setOnClickListener(this);
    }

    /**
     * Method to check for internet connectivity
     *
     * @return true if a Wi-Fi or mobile network is connected
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cM.getAllNetworkInfo();
        // Each network the system reports is matched by type name, ignoring case. The result is
        // true if any Wi-Fi or mobile entry is connected, so other network types never count.
        for (NetworkInfo info : netInfo) {
            if (info.getTypeName().equalsIgnoreCase("WIFI"))
                if (info.isConnected())
                    haveConnectedWifi = true;
            if (info.getTypeName().equalsIgnoreCase("MOBILE"))
                if (info.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.synallBtn:
                // Only the upload-all route needs the connectivity check; the individual and send
                // routes start without it.
                if (!haveNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), "Check your Internet Connectivity", Toast.LENGTH_SHORT).show();
                } else
                    startActivity(new Intent(this, UploadStatus.class));
                break;
            case R.id.syncIndvidualBtn:
                startActivity(new Intent(getApplicationContext(), IndividualActivity.class));
                break;
            case R.id.sendVia:
                String response_foldername = SqliteDbhelper.getInstance(getApplicationContext()).getResponseFoldername();
                // The database reports "no response folder" as the text "null". Otherwise the
                // folder with that name is handed to ZipperAndSender.
                if (!response_foldername.equalsIgnoreCase("null")) {
                    new ZipperAndSender(this).zipFolder(response_foldername);
                } else
                    Toast.makeText(getApplicationContext(), "No response to send", Toast.LENGTH_SHORT).show();
                break;

        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 1, item id 10, order 100; id 10 is what onOptionsItemSelected tests for.
        menu.add(1, 10, 100, "C-S").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 10) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage("Select the behaviour of the application...").setCancelable(false)
                    .setPositiveButton("Server", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                // Hotspot state is only reachable through the hidden getWifiApState method
                                Method method = wifimanager.getClass().getDeclaredMethod("getWifiApState");

                                method.setAccessible(true);
                                // invoke returns an Object that is cast to Integer and unboxed. A
                                // missing method, an access failure or a null result lands in the
                                // catch below and shows a toast.
                                int actualState = (Integer) method.invoke(wifimanager, (Object[]) null);
                                // When the hotspot is enabled, the server dialog opens at once and
                                // can be cancelled. When it is enabling, the dialog opens 2000 ms
                                // later and cannot be dismissed by back or an outside touch, which
                                // gives the hotspot time to come up. Any other state asks the user
                                // to turn the hotspot on.
                                if (actualState == AP_STATE_ENABLED) {
                                    ServerDialog serverDialog = new ServerDialog(SyncActivity.this);
                                    serverDialog.show();
                                    serverDialog.setCancelable(true);
                                } else if (actualState == AP_STATE_ENABLING) {
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ServerDialog serverDialog = new ServerDialog(SyncActivity.this);
                                            serverDialog.setCancelable(false);
                                            serverDialog.setCanceledOnTouchOutside(false);
                                            serverDialog.show();
                                        }
                                    }, 2000);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Turn the WiFi hotspot on to run the server", Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e){
                                Toast.makeText(getApplicationContext(), "Could find a local network try again", Toast.LENGTH_LONG).show();
                            }

                            // The choice dialog is dismissed whatever the outcome, including after
                            // an exception.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Client", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                            // Only a connected Wi-Fi network qualifies for the client role; mobile
                            // data is not considered here.
                            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            boolean wifiConnected = networkInfo.isConnected();
                            if (wifiConnected) {
                                // The local sync status has three outcomes. "N" opens the IP
                                // dialog, "Y" reports the responses as already synced, and any
                                // other value means there is nothing to sync.
                                if (db.getReponseLocalSyncStatus().equalsIgnoreCase("N")) {
                                    showDialog(1);
                                    dialog.dismiss();
                                } else if (db.getReponseLocalSyncStatus().equalsIgnoreCase("Y"))
                                    Toast.makeText(getApplicationContext(), "Responses has already been synced.", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getApplicationContext(), "No response to sync.", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getApplicationContext(), "Device doesn't seem to be connected to any WiFi network.", Toast.LENGTH_LONG).show();
                        }
                    });
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
            // Called after show, this overrides the builder's setCancelable(false), so back
            // dismisses the choice dialog.
            alert.setCancelable(true);
            return true;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework calls this the first time showDialog(1) runs, then keeps the returned
        // dialog and reuses it on later calls. Per-show setup therefore belongs in
        // onPrepareDialog. Any other id gets null.
        if (id == 1) { LayoutInflater inflater = LayoutInflater.from(this);
            View addView = inflater.inflate(R.layout.response_dialog, null);
            android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(this);
            alertbox.setView(addView);
            // onPrepareDialog looks its views up, so they are made here
            Dialog dialog = alertbox.create();
            dialog.create();
            return dialog;
        }
        return null;

    }



    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 1) {
            // Listeners are re-attached on each showing and capture this dialog instance and the
            // EditText found in it.
            final android.app.AlertDialog alertDialog = (android.app.AlertDialog) dialog;
            final Button okBtn = (Button) alertDialog.findViewById(R.id.okBtn);
            final Button cnclBtn = (Button) alertDialog.findViewById(R.id.cnclBtn);
            // The username field of the response_dialog layout is reused for the server address,
            // with a phone-style keypad for digits and dots.
            final EditText ServerIP = (EditText) alertDialog.findViewById(R.id.username);
            ServerIP.setHint("IP Address");
            ServerIP.setInputType(InputType.TYPE_CLASS_PHONE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input and invalid input each get their own toast and keep the dialog
                    // open. Only a valid address dismisses it and starts ClientResponseAsyncTask
                    // with the text as its single argument.
                    if (ServerIP.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Enter IP Address", Toast.LENGTH_LONG).show();
                    } else {
                        if (isValidIP(ServerIP.getText().toString())) {
                            alertDialog.dismiss();
                            new ClientResponseAsyncTask(SyncActivity.this).execute(ServerIP.getText().toString());
                        } else
                            Toast.makeText(getApplicationContext(), "IP Address is not valid", Toast.LENGTH_LONG).show();
                    }
                }
            });
            cnclBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

        }

    }

    public boolean isValidIP(String ip) {
        String pattern = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
        return Pattern.compile(pattern).matcher(ip).find();
    }


}
