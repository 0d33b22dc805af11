/*
 * Zips the files of a response folder on external storage and offers the archive through a share
 * intent. zipFolder starts ZipFileAsync, which shows a non-cancellable progress dialog and writes
 * "<folder>.zip" beside the folder in the background. Back on the main thread it dismisses the
 * dialog and either passes the zip name to sendViaBluetooth or shows an error toast. The string
 * "false" marks failure between the two steps.
 */
package com.zentera.assessment.miscellaneous;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zentera.assessment.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipperAndSender {
    private Activity activity;
    private ProgressDialog pdialog;

    public ZipperAndSender(Activity activity) {
        this.activity=activity;
    }

    public void zipFolder(String zipfilename){
        ZipFileAsync zipAsync=new ZipFileAsync(zipfilename);
        zipAsync.execute();
    }

    /**
     * Resolves the zip name under the same storage base used for zipping; the intent is sent only
     * if the file exists and the device has a Bluetooth adapter, and with no adapter nothing
     * happens.
     */
    private void sendViaBluetooth(String zipfilename) {
        String pathname = Environment.getExternalStorageDirectory().getPath() + activity.getResources().getString(R.string.sdcardpath) +zipfilename;
        File file=new File(pathname);
        if (file.exists()) {
            ArrayList<Uri> files = new ArrayList<Uri>();
            files.add(Uri.fromFile(file));
            BluetoothAdapter btadp = BluetoothAdapter.getDefaultAdapter();
            if(btadp!=null){
                Intent intent = new Intent();
                // ACTION_SEND_MULTIPLE with a one-element list lets the user choose the receiving
                // app.
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                activity.startActivity(intent);
            }
        } else {
            Toast.makeText(activity.getApplicationContext(),"Some error occured!!!",Toast.LENGTH_LONG).show();
        }
    }
    class ZipFileAsync extends AsyncTask<Void,Void,String>{
        String folderpath;

        public ZipFileAsync(String folderpath) {
            this.folderpath=folderpath;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog=new ProgressDialog(activity);
            pdialog.setMessage("Zipping responses into one file...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // For folderpath "r1" the archive is ".../r1.zip", next to the folder "r1".
            String zipFileName = Environment.getExternalStorageDirectory().getPath() + activity.getResources().getString(R.string.sdcardpath) + folderpath+".zip";
            try {
                String source = Environment.getExternalStorageDirectory().getPath() + activity.getResources().getString(R.string.sdcardpath) + folderpath;
                FileOutputStream fos = new FileOutputStream(zipFileName);
                ZipOutputStream zos = new ZipOutputStream(fos);
                File zipFiles=new File(source);
                // Only direct children are listed, and each entry uses its plain file name, so the
                // archive is flat.
                File[] files=zipFiles.listFiles();
                Log.d("", "Zip directory: " + zipFiles.getName());
                for(int i=0;i < files.length;i++){
                    Log.d("", "Adding file: " + files[i].getName());
                    // Copies each file in 1024-byte chunks.
                    byte[] buffer = new byte[1024];
                    FileInputStream fis = new FileInputStream(files[i]);
                    zos.putNextEntry(new ZipEntry(files[i].getName()));
                    int length;
                    while ((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }
                    zos.closeEntry();
                    fis.close();
                }
                zos.close();
                // Returns the name relative to the storage base, which sendViaBluetooth prefixes
                // again.
                return folderpath+".zip";
            } catch (IOException e) {
                Log.e("",e.getMessage());
                // A zip that failed part way is not left behind.
                new File(zipFileName).delete();
            }
            // The literal "false" is the failure value checked in onPostExecute.
            return "false";
        }
        @Override
        protected void onPostExecute(String zipfilename) {
            super.onPostExecute(zipfilename);
            pdialog.dismiss();
            // Any result other than "false", in any letter case, is taken as a zip name.
            if(!zipfilename.equalsIgnoreCase("false"))
                sendViaBluetooth(zipfilename);
            else
                Toast.makeText(activity.getApplicationContext(),"Some error occured!!!",Toast.LENGTH_LONG).show();
        }
    }
}
