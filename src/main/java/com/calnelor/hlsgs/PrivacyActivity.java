/*
 * Gates entry to MainActivity behind a privacy agreement and a one-at-a-time runtime permission
 * sequence. On first launch it shows PrivacyDialog, fetches a rule list on a background thread
 * and, through mHandler, rewrites the dialog text with up to three tappable rule links. Agreeing
 * stores a flag in the "sp" preferences and calls requestPerms, which asks for each still-denied
 * permission in DANGER_PERMS. onRequestPermissionsResult advances permIndex and calls requestPerms
 * again until the list is done. Every path into the game posts message 1 to mHandler, and a denial
 * time saved at the end skips the permission prompts for 48 hours.
 */
package com.calnelor.hlsgs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import layaair.game.browser.ConchJNI;

public class PrivacyActivity extends Activity {
    private PrivacyDialog mDialog = null;
    /**
     * Stored as false once the user agrees; an absent key reads as true, so the dialog is shown.
     */
    public static final String RCD_U_PRIVACY_ACCEPTED = "UPrivacyAccepted";
    /**
     * Written true once the last pending permission result arrives.
     */
    public static final String RCD_K_PRIVACY_ACCEPTED = "bPrivacyAccepted";
    public static final String RCD_K_PRIVACY_CONTENT_MD5 = "privacyContentMd5";
    /**
     * Epoch milliseconds of the last denial in a finished sequence, or 0 when nothing was denied.
     */
    public static final String RCD_K_LAST_DENY_TIMESTAMP = "lastDenyTimestamp";
    private PrivacyModel mModel;

    /**
     * Created without a Looper while the activity is constructed, so its messages run on the main
     * thread; the fetch thread posts here to get UI work done there. Code 0 rebuilds the dialog
     * text, 1 opens MainActivity and closes this screen, and 2 ends the process.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setPrivacy();
            } else if (msg.what == 1) {
                Intent intent = new Intent(PrivacyActivity.this,
                    MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
                // mDialog is null when the agreement was already on record.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                finish();
            } else if (msg.what == 2) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.gc();
                System.exit(0);
            }
        }

    };

    /**
     * The request code is this plus permIndex, so a result can be matched to the permission
     * currently being asked.
     */
    private static final int REQ_CODE_BASE = 100;

    /**
     * Only permissions in this list are checked and requested; permDespMap entries matter only for
     * permissions listed here.
     */
    private static ArrayList<String> DANGER_PERMS = new ArrayList<String>();
    static {
        DANGER_PERMS.add(Manifest.permission.READ_PHONE_STATE);
    }
    private PermHintDlg permHintDlg;
    private Hashtable<String, String> permDespMap;
    /**
     * Null until the first requestPerms call builds it; it then holds the denied permissions for
     * the rest of the sequence, and permIndex points at the one being asked.
     */
    private ArrayList<String> pendPerms = null;
    private int permIndex = 0;
    /**
     * Set to the current time on each denied result, so the last denial in a sequence is what gets
     * stored.
     */
    private long denyTimestamp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        boolean privacyAccepted = sp.getBoolean(RCD_U_PRIVACY_ACCEPTED, true);
        if (!privacyAccepted) {
            // 当以往已通过隐私协议时，直接申请权限并进入游戏
            requestPerms();
        } else {
            // Not cancelable, so Back cannot close it; the user must leave through the agree or
            // cancel button.
            mDialog = new PrivacyDialog(this);
            mDialog.setCancelable(false);
            // The fetch starts after mDialog is set, so setPrivacy can update the dialog whenever
            // the reply arrives.
            getNetPrivacy();
            showDialog();
        }

        // requestPerms only queues message 1, so this native init still runs before MainActivity
        // is started.
        ConchJNI.initNativeLibrary("layaair", false);
    }

    private void showDialog() {
        // Listeners are attached after show; after agreeing, the dialog stays up until message 1
        // dismisses it.
        mDialog.show();
        mDialog.setAgreeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
                // commit writes synchronously, so the flag is stored before the permission flow
                // can end the activity.
                sp.edit().putBoolean(RCD_U_PRIVACY_ACCEPTED, false).commit();
                requestPerms();
            }
        });
        mDialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel ends the whole process, not just this activity.
                mDialog.dismiss();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    public void requestPerms() {
        // Below API 23 permissions are granted at install time, so the game opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
            long lastDenyTime = sp.getLong(RCD_K_LAST_DENY_TIMESTAMP, 0);
            long span = System.currentTimeMillis() - lastDenyTime;
            Log.v("laya", "privacy lastDenyTime span[seconds]=" + span / 1000);
            // Worked example: a denial 10 hours ago gives a span of 36,000,000 ms, under
            // 172,800,000 (48 hours), so no prompt is shown and the game opens. A stored 0 never
            // skips.
            if (lastDenyTime > 0 && span < 48 * 3600 * 1000) {
                mHandler.sendEmptyMessage(1);
                return;
            }

            // Built once per activity instance; later calls from onRequestPermissionsResult reuse
            // the list and move on only through permIndex.
            if (pendPerms == null) {
                pendPerms = new ArrayList<String>();
                permIndex = 0;

                for (String perm : DANGER_PERMS) {
                    // Only permissions that are still denied are queued, so granted ones are not
                    // asked again.
                    if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_DENIED) {
                        pendPerms.add(perm);
                    }
                }
                for (int i = 0; i < pendPerms.size(); i++) {
                    Log.v("laya", String.format("onRequestPermission pendPerms[%d]%s", i,
                        pendPerms.get(i)));
                }
                // Hint texts keyed by permission; a permission without an entry yields a null
                // text.
                if (permDespMap == null) {
                    permDespMap = new Hashtable<>();
                    permDespMap.put(Manifest.permission.READ_PHONE_STATE,
                        getString(R.string.perm_desp_read_phone_state));
                    permDespMap.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                        getString(R.string.perm_desp_read_external_storage));
                    permDespMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getString(R.string.perm_desp_write_external_storage));
                    permDespMap.put(Manifest.permission.ACCESS_FINE_LOCATION,
                        getString(R.string.perm_desp_location));
                    permDespMap.put(Manifest.permission.ACCESS_COARSE_LOCATION,
                        getString(R.string.perm_desp_location));
                }
            }

            // When permIndex has passed the end, neither branch runs; the result callback covers
            // that case by posting message 1 itself.
            if (pendPerms.size() == 0) {
                // 没有需要申请的权限，直接进入
                mHandler.sendEmptyMessage(1);
            } else if (pendPerms.size() > 0 && permIndex < pendPerms.size()) {
                if (null == permHintDlg) {
                    permHintDlg = new PermHintDlg(this);
                }
                String desp = permDespMap.get(pendPerms.get(permIndex));
                permHintDlg.setHintText(desp);
                // The hint stays visible during the system prompt and is dismissed in
                // onRequestPermissionsResult.
                permHintDlg.show();
                // One permission per request, so the first one uses code 100, the second 101, and
                // so on.
                requestPermissions(new String[] { pendPerms.get(permIndex) }, REQ_CODE_BASE
                    + permIndex);
            }
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // No sequence is running, so there is nothing to match.
        if (pendPerms == null || pendPerms.size() == 0) {
            return;
        }
        // Results with any other code are ignored and leave permIndex unchanged.
        if (requestCode == REQ_CODE_BASE + permIndex) {
            String resStr = "";
            // resStr and perms only feed the log line; a denial also stamps denyTimestamp.
            for (int i = 0; i < grantResults.length; i++) {
                resStr += (grantResults[i] == PackageManager.PERMISSION_DENIED ? "DENIED" : "GRANTED")
                    + (i == grantResults.length - 1 ? "" : ", ");
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denyTimestamp = System.currentTimeMillis();
                }
            }
            String perms = "";
            for (int i = 0; i < permissions.length; i++) {
                perms += permissions[i] + (i == permissions.length - 1 ? "" : ", ");
            }
            Log.v("laya", "onRequestPermissionResult: "
                + String.format("Perm %s: %s", resStr, perms) + " permIdx=" + permIndex);
            if (null != permHintDlg) {
                permHintDlg.dismiss();
            }
            // Advancing here is what moves the sequence, because requestPerms reads the new index.
            permIndex += 1;
            if (permIndex >= pendPerms.size()) {
                SharedPreferences sp = this.getSharedPreferences("sp", MODE_PRIVATE);
                // Stores 0 if everything was granted, which clears an older denial so later
                // launches check permissions again.
                sp.edit().putLong(RCD_K_LAST_DENY_TIMESTAMP, denyTimestamp).commit();
                sp.edit().putBoolean(RCD_K_PRIVACY_ACCEPTED, true).commit();
                mHandler.sendEmptyMessage(1);
                return;
            } else {
                requestPerms();
            }
        }
    }

    /**
     * 5 s connect and read timeouts. A non-200 status, a reply without a rule list or any
     * exception sends no message, so the dialog keeps its layout text.
     */
    private void getNetPrivacy() {
        // Android rejects network calls on the main thread, so the request runs on its own thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://config.example/res/apk/privacyconfig.json");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setConnectTimeout(5 * 1000);
                    con.setReadTimeout(5 * 1000);
                    int code = con.getResponseCode();
                    if (code == 200) {
                        InputStream is = con.getInputStream();
                        // Parsing also runs on this thread; only the UI update is handed to
                        // mHandler.
                        parseJsonInfo(is);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void parseJsonInfo(InputStream is) throws Exception {
        // readLine drops line breaks, so the JSON text is joined without them, which Gson does not
        // need.
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();

        String jsonStr = sb.toString();
        Log.d("privacy", jsonStr);

        Gson gson = new Gson();
        // Gson fills PrivacyModel fields whose names match the JSON keys; absent keys stay null.
        mModel = gson.fromJson(jsonStr, PrivacyModel.class);
        // An empty RuleConf list still passes, and setPrivacy then sets an empty text.
        if (mModel != null && mModel.RuleConf != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Runs on the main thread from message 0, after mModel has been set.
     */
    private void setPrivacy() {
        StringBuffer total_content = new StringBuffer();
        int offset = 0;
        List<UrlModel> url_infos = new ArrayList<>();
        if(mModel.RuleConf.size() > 0){
            // 最多显示前三条协议链接
            for(int i=0;i<Math.min(3, mModel.RuleConf.size());i++){
                UrlModel model = new UrlModel();
                // offset equals total_content.length() at the start and end of each pass, so each
                // link starts where its segment starts.
                model.start = offset;
                total_content.append(" 《");
                // offset moves past the opening bracket, so the title length is counted from
                // there.
                offset = total_content.length();
                final int finalI = i;
                // The URL is read again from mModel on tap and opened with an ACTION_VIEW intent,
                // so any app that handles the link takes it.
                URLSpan urlSpan = new URLSpan(mModel.RuleConf.get(finalI).url) {
                    @Override
                    public void onClick(View widget) {
                        Uri url = Uri.parse(mModel.RuleConf.get(finalI).url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(intent);
                    }
                };

                UnderlineSpan underlineSpan = new UnderlineSpan();
                // Each link gets its own span objects, because setting the same span again would
                // move it rather than copy it.
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#486D8F"));

                offset = offset+mModel.RuleConf.get(finalI).Title.length();

                total_content.append(mModel.RuleConf.get(finalI).Title);
                total_content.append("》  ");

                // Worked example: with first Title "ABC", start is 0, offset is 2 after " 《", 5
                // after the title and 8 after "》  "; over is 7, so the span covers " 《ABC》 " with
                // one trailing space, and the next segment starts at 8.
                offset +=3;
                model.over = offset-1;
                model.span = urlSpan;
                model.underlineSpan = underlineSpan;
                model.foregroundColorSpan = foregroundColorSpan;
                url_infos.add(model);
            }

        }

        SpannableString spannableString = new SpannableString(total_content);
        for(int i=0;i<url_infos.size();i++){
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing onto text inserted at their
            // ends.
            spannableString.setSpan(url_infos.get(i).span,url_infos.get(i).start,url_infos.get(i).over,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(url_infos.get(i).underlineSpan,url_infos.get(i).start,url_infos.get(i).over,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(url_infos.get(i).foregroundColorSpan,url_infos.get(i).start,url_infos.get(i).over,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // mDialog stays null on the path that skips the agreement.
        if(mDialog != null){
            mDialog.setPrivacyContent(spannableString);
        }

    }

}
