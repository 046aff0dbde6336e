/*
 * Launch screen that brings a locally cached web game up to date before starting it. Once
 * DWApi.init reports back through DwToEgCallback, it requests the server version.
 * preloadWithVersion takes the server's version JSON and compares it with the cached or bundled
 * version.json, then queues each new file and three fixed files as path and URL pairs. A polling
 * thread downloads the queue one file at a time, deletes files the new version dropped and calls
 * updateFinish, which logs in and asks the server to verify the session. loginVerifyBack opens
 * EGMainActivity when that verification returns code 0. Most state is static and reached through
 * instance, so only one launch activity is expected at a time.
 */
package com.example.egret_sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.JW99593311.JWQJGamePlaza03.activity.DWApi;
import com.JW99593311.JWQJGamePlaza03.activity.DWLoginCallback;
import com.JW99593311.JWQJGamePlaza03.activity.DwToEgCallback;
import com.JW99593311.JWQJGamePlaza03.comm.DWActivityCon;
import com.JW99593311.JWQJGamePlaza03.comm.DWPermissionsUtil;
import com.JW99593311.JWQJGamePlaza03.comm.DWUtil;
import com.example.egret_sdk.util.EGComUtil;
import com.example.egret_sdk.util.EGFileUtil;
import com.example.egret_sdk.util.EGNetUtil;
import com.example.egret_sdk.util.EGResId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EGLaunchActivity extends Activity  {
    /**
     * GAME_ID, APP_ID, APP_KEY, SERVER_IP and IS_DEBUG_RES_IP are read in onCreate, so they must
     * be assigned before the activity is created; an unassigned GAME_ID turns into the text null
     * inside PRELOAD_PATH and every URL.
     */
    public static String GAME_ID;
    public static String PACKAGE_NAME;
    public static String PRELOAD_PATH;
    public static EGLaunchActivity instance;
    /**
     * Raw JSON version maps; contrastVersion ignores their keys and treats every value as a file
     * path relative to PRELOAD_PATH.
     */
    public static String m_new_res_version_json = "";
    public static String m_old_res_version_json = "";
    public static String APP_ID;
    public static String APP_KEY;
    public static String SERVER_IP;
    public static String IS_DEBUG_RES_IP;
    /**
     * Flat queue of pairs: an even index holds a local file path and the following odd index its
     * URL, which is why m_cur_down_index always moves by two. It is static and never cleared in
     * this class.
     */
    static List<String> download_res_list = new ArrayList<String>();
    /**
     * Byte counts kept as float so the progress ratio divides without truncation; this class never
     * assigns m_update_total_size, and updateProgressBar draws nothing while it is 0.
     */
    public static float m_update_total_size = 0;
    public static float m_update_cur_size = 0;

    public static final int PROTOCOL_DOWNLOAD_SIZE = 0;
    public static final int PROTOCOL_VERSION = 1;

    public static final int PROTOCOL_RES_DIR = 3;
    public static final int PROTOCOL_LOGIN_VERIFY = 4;

    private ProgressBar progressbar_update_assets;
    private TextView text_progress_pro;
    private TextView text_progress_size;
    private RelativeLayout check_update_rela;
    private RelativeLayout updateRela;
    /**
     * Volatile because the queue thread polls it while download threads clear it; it alone keeps
     * downloads strictly one at a time.
     */
    volatile boolean m_is_downing = false;
    /**
     * Set by any failed download and never reset in this class; downloadGameRes checks it only
     * before writing version.json.
     */
    boolean m_down_failed = false;
    /**
     * Index of the next queued path; it is read and advanced only on the queue thread.
     */
    int m_cur_down_index = 0;
    private TextView imgGameInfo;
    private Button btn_fps;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eg_activity_launch);
        EGResId.init(getPackageName());
        DWActivityCon.getInstance().addActivity(this);
        // Published here because background threads and updateProgressBar reach the activity
        // through this static field.
        EGLaunchActivity.instance = this;
        PACKAGE_NAME = getPackageName();

        //显示fps
        btn_fps = findViewById(R.id.btn_fps);
        progressbar_update_assets = findViewById(R.id.progressbar_update_assets);
        text_progress_pro = findViewById(R.id.text_progress_pro);
        text_progress_size = findViewById(R.id.text_progress_size);
        imgGameInfo = findViewById(R.id.imgGameInfo);
        check_update_rela = findViewById(R.id.check_update_rela);
        updateRela = findViewById(R.id.updateRela);

        check_update_rela.setVisibility(View.GONE);
        updateRela.setVisibility(View.GONE);


        // Root for every cached game file; every download and every deletion is checked against it
        // by isInPreloadPath.
        PRELOAD_PATH = Environment.getExternalStorageDirectory() + "/aaegretgamexx" + GAME_ID + "/";

        btn_fps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a static flag on EGMainActivity; nothing on this screen changes.
                EGMainActivity.isShowFps = true;
                EGComUtil.log("showFps");
            }

        });

        // DWApi must be initialised before anything else; the version request starts only when the
        // callback registered next is run.
        DWApi.init(this, APP_ID, APP_KEY, SERVER_IP, IS_DEBUG_RES_IP);

        DWApi.setDwToEgCallback(new DwToEgCallback() {
            @Override
            public void run() {
                EGComUtil.log(DWUtil.resIp);
                EGComUtil.log(DWUtil.umKey);
                EGComUtil.log(DWUtil.gServerIp);
                EGComUtil.log(DWUtil.gserverPort);
                EGComUtil.log(DWUtil.setting);


                EGNetUtil.httpGet(getUrl(PROTOCOL_VERSION));
                check_update_rela.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Builds a server URL from DWUtil.resIp. The three PHP endpoints share the same query string
     * of appId, gameId, packageName and uid. PROTOCOL_RES_DIR instead returns a bare directory
     * ending in the game id and a slash, to which a relative file name is appended. An unknown
     * protocol returns an empty string. DWUtil.loginData must already be set, since its user_id is
     * read for every protocol.
     */
    public String getUrl(int protocol) {

        String url = "";
        String paramUrl = "";

        paramUrl = "appId=" + DWUtil.appId + "&gameId=" + GAME_ID + "&packageName=" + getPackageName() + "&uid="+DWUtil.loginData.user_id;

        switch (protocol) {
            case PROTOCOL_DOWNLOAD_SIZE: {
                url = "http://" + DWUtil.resIp + "/server/egretgame/php/GetDownSize.php?" + paramUrl;
                break;
            }
            case PROTOCOL_VERSION: {
                url = "http://" + DWUtil.resIp + "/server/egretgame/php/GetVersion.php?" + paramUrl;
                break;
            }
            case PROTOCOL_RES_DIR: {
                url = "http://" + DWUtil.resIp + "/server/egretgame/res/" + GAME_ID + "/";
                break;
            }
            case PROTOCOL_LOGIN_VERIFY: {
                url = "http://" + DWUtil.resIp + "/server/egretgame/php/LoginVerify.php?" + paramUrl;
                break;
            }
            default:
                break;
        }
        return url;
    }


    /**
     * Only the first result is checked: when it was denied, the info image changes to the
     * permission hint. The result is always passed on to DWPermissionsUtil.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            imgGameInfo.setBackgroundResource(R.drawable.eg_permission_tips);
        }
        DWPermissionsUtil.ins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * version_json is the server's version map. The method first creates the res/ directory, then
     * reads the previous map from PRELOAD_PATH/version.json, or on first run from the bundled
     * game/version.json asset, and then compares the two in preloadGame. If reading fails,
     * m_old_res_version_json keeps its earlier value, which starts empty; parsing that fails in
     * contrastVersion, so no differences are queued and only the three fixed files are fetched.
     */
    public void preloadWithVersion(String version_json) {
        List<String> dirs = new ArrayList<String>();
        dirs.add(PRELOAD_PATH + "res/");
        for (int i = 0; i < dirs.size(); i++) {
            EGFileUtil.createFile(dirs.get(i));
        }

        m_new_res_version_json = version_json;


        try {
            String m_local_version_file = PRELOAD_PATH + "version.json";
            if (!new File(m_local_version_file).exists()) {
                InputStream inputStream =
                        EGLaunchActivity.this.getAssets().open("game/version.json");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The asset is read fully into memory in 4 KB chunks; new String below decodes the
                // bytes with the platform default charset.
                byte[] buffer = new byte[4096];         // buffer for read and write
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) break;
                    baos.write(buffer, 0, read);
                }
                inputStream.close();

                m_old_res_version_json = new String(baos.toByteArray());
            } else {
                m_old_res_version_json = EGFileUtil.getFileFromSD(m_local_version_file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 预加载
        preloadGame();

    }

    /**
     * Queues each file listed in the new version map but not the old one, skipping any path that
     * resolves outside PRELOAD_PATH. The accepted names are joined to ask the server for the
     * download size, and the progress panel replaces the check panel. index.html, version.json and
     * manifest.json are always queued after the differing files, so version.json is written after
     * the resources it lists. A polling thread then works through the queue.
     */
    private void preloadGame() {
        //对比版本
        List<String> retArr = contrastVersion(m_old_res_version_json, m_new_res_version_json);
        EGComUtil.log("差异reload_list 长度       " + retArr.size());

        String file_list = "";
        for (int j = 0; j < retArr.size(); j++) {
            EGComUtil.log("差异 reload    " + retArr.get(j));

            String file_path = "";
            String file_url = "";

            file_path = PRELOAD_PATH + retArr.get(j);
            if (!isInPreloadPath(file_path)) {
                continue;
            }
            file_url = getUrl(PROTOCOL_RES_DIR) + retArr.get(j);
            download_res_list.add(file_path);
            download_res_list.add(file_url);

            // Example: names a.png then b.png produce a.png__b.png, with no separator before the
            // first name.
            String separator = file_list.equals("") ? "" : "__";

            file_list += separator + retArr.get(j);
        }

        if (!file_list.equals("")) {
            // Sent only when at least one file differs; otherwise the progress panel never
            // appears, though the three fixed files are still downloaded.
            EGNetUtil.httpGet(getUrl(PROTOCOL_DOWNLOAD_SIZE) + "&file_list=" + file_list);
            updateRela.setVisibility(View.VISIBLE);
            check_update_rela.setVisibility(View.GONE);
        }


        List<String> normalList = new ArrayList<String>();
        normalList.add("index.html");
        normalList.add("version.json");
        normalList.add("manifest.json");

        for (int i = 0; i < normalList.size(); i++) {
            String file_path = "";
            String file_url = "";

            file_path = PRELOAD_PATH + normalList.get(i);
            file_url = getUrl(PROTOCOL_RES_DIR) + normalList.get(i);
            download_res_list.add(file_path);
            download_res_list.add(file_url);
        }
        //download res
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms; an interrupt ends the loop without finishing the update.
                while (true) {
                    try {
                        Thread.sleep(100);// 每隔一段时间 去下载
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    // While a download thread is still running, nothing else starts.
                    if (EGLaunchActivity.instance.m_is_downing) {
                        // 正在下载文件
                        continue;
                    }

                    //判断下载队列是否结束
                    if (EGLaunchActivity.instance.m_cur_down_index >= download_res_list.size()) {
                        // 下载完成
                        EGLaunchActivity.instance.updateFinish();
                        //删除多余的版本
                        List<String> retArr = EGLaunchActivity.instance.contrastVersion(m_new_res_version_json, m_old_res_version_json);
                        // The arguments are swapped relative to preloadGame, so retArr holds files
                        // listed only in the old version; each is deleted only if it lies under
                        // PRELOAD_PATH.
                        for (int j = 0; j < retArr.size(); j++) {
                            EGComUtil.log("删除旧文件  " + retArr.get(j));
                            if (!isInPreloadPath(PRELOAD_PATH + retArr.get(j))) {
                                continue;
                            }
                            EGFileUtil.deleteSingleFile(PRELOAD_PATH + retArr.get(j));
                        }

                        break;
                    } else {
                        // 开始下载
                        String file_path = download_res_list.get(EGLaunchActivity.instance.m_cur_down_index);
                        // The queue always holds whole pairs, so index + 1 is always in range when
                        // the even index is.
                        String file_url = download_res_list.get(EGLaunchActivity.instance.m_cur_down_index + 1);
                        EGComUtil.log("gamexx_down_dir   " + file_path);
                        EGComUtil.log("gamexx_down_url   " + file_url);
                        // Set before the download thread starts, so the next poll cannot start a
                        // second download even if this one has not begun yet.
                        EGLaunchActivity.instance.m_is_downing = true;
                        downloadGameRes(file_path, file_url);
                        EGLaunchActivity.instance.m_cur_down_index = EGLaunchActivity.instance.m_cur_down_index + 2;
                    }
                }
            }
        };
        new Thread(runnable).start();

    }

    /**
     * Canonical paths resolve .. segments and symbolic links, so a name such as ../x that escapes
     * the cache root is rejected. The trailing separator stops a sibling directory whose name
     * merely starts with the root name from matching. Any IOException counts as outside.
     */
    private static boolean isInPreloadPath(String file_path) {
        try {
            String base = new File(PRELOAD_PATH).getCanonicalPath() + File.separator;
            return new File(file_path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Waits two seconds on a new thread, then on the UI thread hides both update panels and logs
     * in through DWApi. The login callback reads data.user_id and data.session_id directly and
     * sends the session id to the login-verify endpoint.
     */
    public void updateFinish() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                EGLaunchActivity.instance.runOnUiThread(new Runnable() {
                    public void run() {

                        check_update_rela.setVisibility(View.GONE);
                        updateRela.setVisibility(View.GONE);

                        DWApi.login(EGLaunchActivity.this, new DWLoginCallback() {

                            @Override
                            public void run(int code, String msg, Data data) {
                                EGComUtil.log("连接成功  " + data.user_id + "  " + data.session_id);
                                EGNetUtil.httpGet(EGLaunchActivity.instance.getUrl(PROTOCOL_LOGIN_VERIFY) + "&session_id=" + data.session_id);

                            }
                        });
                    }
                });

            }
        };
        new Thread(runnable).start();

    }

    /**
     * Expects JSON with an int code and a string msg. With code 0 it records the user info and, on
     * the UI thread, starts EGMainActivity and finishes this screen. Any other code, a missing
     * field or text that is not JSON shows a long toast instead, and the launch screen stays open.
     */
    public void loginVerifyBack(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                DWApi.setUserInfo("0",DWUtil.appId,"","");
                EGLaunchActivity.instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(EGLaunchActivity.this, EGMainActivity.class);
                        startActivity(intent);
                        EGLaunchActivity.this.finish();
                        EGComUtil.log("开始游戏");
                    }
                });
            } else {
                DWUtil.showToast(EGLaunchActivity.instance, "连接认证失败1 " + code + "  " + msg, Toast.LENGTH_LONG);
            }


        } catch (JSONException e) {
            DWUtil.showToast(EGLaunchActivity.instance, "连接认证失败2 ", Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }


    /**
     * Downloads one file on its own thread. The existing file is deleted only after an HTTP 200
     * reply, so a failed request leaves the old copy in place. The body is then written in 4 KB
     * chunks, each adding to m_update_cur_size and refreshing the progress bar. The finally block
     * always clears m_is_downing, which releases the queue loop after success, failure or an early
     * return.
     */
    private void downloadGameRes(String file_dir, String file_url) {

        final File file = new File(file_dir);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream os = null;
                HttpURLConnection conn = null;
                try {
                    if (m_down_failed && file_dir.equals(PRELOAD_PATH + "version.json")) return; // keep the old version after a failed download
                    URL url = new URL(file_url);
                    conn = (HttpURLConnection) url.openConnection();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        EGFileUtil.deleteSingleFile(file_dir);

                        is = conn.getInputStream();
                        // Append mode starts from an empty file here because the old copy was just
                        // deleted.
                        os = new FileOutputStream(file, true);


                        byte[] buffers = new byte[1024 * 4];
                        int read;
                        while ((read = is.read(buffers)) != -1) {
                            os.write(buffers, 0, read);

                            m_update_cur_size = m_update_cur_size + read;
                            EGLaunchActivity.instance.updateProgressBar();
                        }
                    } else {
                        m_down_failed = true;
                    }


                } catch (Exception e) {
                    m_down_failed = true;
                    e.printStackTrace();
                } finally {
                    EGLaunchActivity.instance.m_is_downing = false;
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Runs on the UI thread. It caps the current size at the total and shows the percentage and
     * the sizes in megabytes. Example: 3,145,728 of 6,291,456 bytes gives 50 and 3 of 6 MB before
     * EGComUtil.formatDouble formats them.
     */
    public void updateProgressBar() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_update_total_size == 0) return;
                if (m_update_cur_size > m_update_total_size) m_update_cur_size = m_update_total_size;
                double progress = EGComUtil.formatDouble(m_update_cur_size / m_update_total_size * 100);
                if (progress > 100) progress = 100;
                instance.progressbar_update_assets.setProgress((int) progress);
                instance.text_progress_size.setText(EGComUtil.formatDouble(m_update_cur_size / 1024 / 1024) + "m/" + EGComUtil.formatDouble(m_update_total_size / 1024 / 1024) + "m");
                instance.text_progress_pro.setText(progress + "%");
            }
        });
    }


    /**
     * Returns the values in new_version that appear nowhere among the values in old_version; keys
     * are ignored. Old values are joined into one string, each preceded by a comma, and each new
     * value is searched for with commas on both sides, so only whole values match. Example: old
     * values a.png and b.png give ,a.png,b.png, so c.png is returned and b.png is not. A parse
     * error returns what was collected so far, possibly nothing.
     */
    public List<String> contrastVersion(String old_version, String new_version) {
        List<String> retArr = new ArrayList<String>();
        try {
            String oldAll = "";
            JSONObject old_jsonobj = new JSONObject(old_version);


            Iterator<String> old_iter_group = old_jsonobj.keys();
            while (old_iter_group.hasNext()) {
                String item_name = old_iter_group.next();
                oldAll += "," + old_jsonobj.getString(item_name);
            }

            JSONObject json = new JSONObject(new_version);
            Iterator<String> iter_group = json.keys();
            while (iter_group.hasNext()) {
                String item_name = iter_group.next();
                String item_val = json.getString(item_name);

                if (!(oldAll + ",").contains("," + item_val + ",")) {
                    retArr.add(item_val);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retArr;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to DWActivityCon and consumed, so the default back handling never runs on
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DWActivityCon.getInstance().onKeyDown(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 隐藏android底部的虚拟按键
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean isFull = true;
        // Applied on every focus change, whether focus is gained or lost, because isFull is always
        // true.
        EGComUtil.NavigationBarStatusBar(this, isFull);
    }
}
