/*
 * Bridges a Unity app to Android services through a singleton whose static Context is set by
 * InitContext; until then most helpers return 0, "", null or false. InitContext registers the USB
 * accessory and Wi-Fi receivers that UnInit later removes. Saving to the album, file import and
 * DSP loading go through RequestPermission. When it has to prompt, the caller stores its pending
 * work (SaveMediaToLocalAlbumPath, NeedCallBackDspPath), and RequestSaveMediaToLocalAlbumPath,
 * openFileDialogRequestCallBack or RequestReadDsp resume it later. Results return through native
 * callbacks or UnityPlayer.UnitySendMessage.
 */
package com.dji.androidnative;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.dji.androidnative.notch.DisplayCutoutManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NativeHelper {

    /**
     * Set when a DSP Uri arrives before Unity has registered its receiver object;
     * SetDspRecieverCallBack clears it and loads the file once the target is known, so the path is
     * delivered only once.
     */
    Boolean NeedCallBackDspPath = false;
    
    /**
     * Path kept when SaveMediaToLocalAlbum had to ask for storage permission;
     * RequestSaveMediaToLocalAlbumPath replays it, and only a successful save resets it to null.
     */
    String SaveMediaToLocalAlbumPath = null;

    public static final String TAG = "NativeHelper";

    /**
     * Result strings passed to OnShareFileResult; of these, only the camera-roll and no-permission
     * values are sent from this class.
     */
    static final String kShareResultSaveToCameraRoll = "kShareResultSaveToCameraRoll";
    static final String kShareResultSaveToFile = "kShareResultSaveToFile";
    static final String kShareResultNoPermission = "kShareResultNoPermission";
    static final String kShareResultFailed = "kShareResultFailed";

    /**
     * Created on the first getInstance call and then reused by every static helper that needs
     * instance state.
     */
    private static NativeHelper instance;

    /**
     * Shared by all static helpers and null until InitContext runs. setBrightness casts it to
     * Activity, so a non-Activity context makes that cast fail.
     */
    private static Context mContext;

    static {
        // Loads the native library behind the native methods when the class is first loaded; if it
        // cannot be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("unitybridge");
    }

    public static NativeHelper getInstance() {
        if (instance == null) {
            instance = new NativeHelper();
        }
        return instance;
    }

    private NativeHelper() {

    }

    /**
     * Implemented in the loaded native library; Java calls these to report share results, SSID
     * changes and picked file paths.
     */
    public native void OnShareFileResult(String result);

    public native void WifiSSIDChange(String ssid);

    public native void OpenFileDialogCallBack(String path);

    public native boolean init();

    /* Native方法 */
    public static native int native_OnUsbConnected(FileDescriptor fd);
    public static native boolean native_IsDataLinkAvailable(FileDescriptor fd);
    public static native void native_OnUsbDisconnected(FileDescriptor fd);
    public static native void native_OnAppStatusChange(String status);

    /**
     * Both receivers are set together by InitContext and cleared together by UnInit.
     */
    private static WifiChangeBroadcastReceiver sWifiReceiver;
    //for Usb attach/detach
    private static DJIUsbAccessoryReceiver sUsbReceiver;

    /**
     * Unregisters only when the context and both receivers exist, then drops the references so a
     * later InitContext registers fresh receivers.
     */
    public void UnInit(){

        if (mContext != null && sUsbReceiver != null
                && sWifiReceiver != null) {
            mContext.unregisterReceiver(sUsbReceiver);
            mContext.unregisterReceiver(sWifiReceiver);

            sUsbReceiver.destroy();
            sUsbReceiver  = null;
            sWifiReceiver = null;
        }
    }

    /**
     * Must run before the other helpers. It stores the context and initialises the notch manager.
     * It then starts the USB receiver with the single predefined product entry and registers it
     * for accessory attach, detach and USB state broadcasts. Finally it registers the Wi-Fi
     * receiver for network state changes.
     */
    public void InitContext(Context context) {
        mContext = context;
        DisplayCutoutManager.getInstance().init(mContext);

        // USB accessory receiver used to obtain the USB file descriptor
        List<ProductUsbInfo> listProductUsbInfo = new ArrayList<>();
        listProductUsbInfo.add(ProductUsbInfo.RoboMasterS1);
        sUsbReceiver = new DJIUsbAccessoryReceiver(listProductUsbInfo);
        sUsbReceiver.start(context);

        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction("com.dji.v4.accessory.USB");
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        usbFilter.addAction("android.hardware.usb.action.USB_STATE");
        usbFilter.addAction("com.dji.v4.accessory.USB_ACCESSORY_ATTACHED");

        context.registerReceiver(sUsbReceiver, usbFilter);

        sWifiReceiver = new WifiChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        context.registerReceiver(sWifiReceiver, intentFilter);

        // Only starts the prompt; the answer comes back through the activity's permission callback
        // with code REQUEST_ACCESS_COARSE_LOCATION, and nothing here waits for it.
        RequestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, REQUEST_ACCESS_COARSE_LOCATION);
    }

    /**
     * 获取当前 wifi 的 SSID
     */
    public static String getWifiInfo(){
        if (mContext == null)
            return "";
        return WifiChangeBroadcastReceiver.GetSSID(mContext);
    }

    /**
     * Returns the SIM's ISO country code upper-cased; for example "us" becomes "US".
     */
    public static String getCountryFromSIM(){
        if (mContext == null)
            return "";
        TelephonyManager telManager = (TelephonyManager)mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String country = telManager.getSimCountryIso().toUpperCase();
        return country;
    }

    /**
     * Reverse-geocodes to at most one address and returns its country code. Latitude is passed
     * first to getFromLocation, the reverse of this method's parameter order. Returns "" on I/O
     * failure or when no address is found.
     */
    public static String getCountryFromGPS(float longitude, float latitude){
        if (mContext == null)
            return "";
        Geocoder gc = new Geocoder(mContext, Locale.getDefault());
        String countryCode = "";
        
        List<Address> locationList = null;
        try {
            locationList = gc.getFromLocation(latitude, longitude, 1);
            if (locationList != null && !locationList.isEmpty()) {
                Address address = locationList.get(0);
                countryCode = address.getCountryCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    /**
     * Returns 1 when the Wi-Fi hardware reports 5 GHz support and 0 otherwise. Below API 21 the
     * query is not available, so the answer there is always 0.
     */
    public static int getIsSurport5G(){
        if(mContext == null)
            return 0;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (wifiManager.is5GHzBandSupported()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Silently does nothing before InitContext; otherwise writes a JPEG thumbnail of the video at
     * originalPath to targetPath.
     */
    public static void GenerateThumbnail(String originalPath,String targetPath) throws IOException {
        if (mContext == null)
            return ;
        saveVideoThumbnail(originalPath,targetPath);
    }

    public static boolean shareLocalFile(String fileName) {
        if (mContext == null)
            return false;
        return DoShare(fileName);
    }

    /**
     * Builds one ACTION_SEND intent for each activity that accepts the MIME type, each pinned to
     * its package and class and carrying the file Uri. On API 24 and later the Uri comes from the
     * FileProvider authority with a read grant, since plain file Uris cannot be handed to other
     * apps there. Returns true only once the chooser has started; any exception yields false.
     */
    public static boolean DoShare(String path){
        boolean isOk = false;
        try {
            String ext = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
            String type = "text/*";
            if (ext.equals("jpg"))
                type = "image/*";
            else if(ext.equals("mp4"))
                type = "video/*";
            else if(ext.equals("dsp"))
                type = "text/plain";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(type);
            File file = new File(new String((path).getBytes("utf-8")));

            List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (!resInfo.isEmpty()) {
                List<Intent> shareIntents = new ArrayList<Intent>();
                for (ResolveInfo resolveInfo : resInfo) {
                    Intent newIntent = new Intent(Intent.ACTION_SEND);
                    newIntent.setType(type);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(mContext, "com.dji.robomaster.fileprovider", file);
                        newIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        newIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }

                    ActivityInfo activity = resolveInfo.activityInfo;

                    String packageName = activity.packageName;
                    String name = activity.name;
                    Log.v("logcat", "packageName=" + packageName + "Name=" + name);
                    newIntent.setPackage(activity.packageName);
                    newIntent.setClassName(activity.packageName, resolveInfo.activityInfo.name);

                    // 过滤掉 微信 以 mp4 的方式分享
                    if (packageName.equals("com.tencent.mm") && ext.equals("mp4")) {
                        continue;
                    }
                    shareIntents.add(newIntent);
                }
                // remove(0) picks the chooser's main target and also keeps it out of the
                // EXTRA_INITIAL_INTENTS list added below.
                Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), "分享");
                if (chooserIntent == null) {
                    return isOk;
                }

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[]{}));
                try {
                    mContext.startActivity(chooserIntent);
                    isOk = true;
                } catch (ActivityNotFoundException ex) {
                }
            }
        } catch (Exception e) {
            isOk = false;
        }

        return isOk;
    }

    /**
     * Called once the storage prompt has an answer, and does nothing unless a save is pending.
     * With permission it retries the save, which rechecks the permission and reports its own
     * result; without permission it reports kShareResultNoPermission.
     */
    public void RequestSaveMediaToLocalAlbumPath(boolean hasPermission)
    {
        if(SaveMediaToLocalAlbumPath!=null) {
            Log.i("DSP","权限后保存图片:"+ SaveMediaToLocalAlbumPath);
            if (hasPermission) {
                SaveMediaToLocalAlbum(SaveMediaToLocalAlbumPath);
            } else {
                NativeHelper.getInstance().OnShareFileResult(NativeHelper.kShareResultNoPermission);
            }
        }
    }

    /**
     * Copies the file into a fixed folder under the external storage root, keeping its name and
     * overwriting any earlier copy, then broadcasts a media scan so galleries list it. Without
     * write permission it stores the path, starts the prompt and returns false. A missing,
     * unreadable or failing source also returns false, but without any OnShareFileResult report.
     */
    public static boolean SaveMediaToLocalAlbum(String filePath) {
        if(!NativeHelper.getInstance().RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,REQUEST_WRIGHT_SHARE_FILE)) {
            NativeHelper.getInstance().SaveMediaToLocalAlbumPath = filePath;
            return false;
        }

        try {
            File appDir = new File(Environment.getExternalStorageDirectory(), "RoboMaster");
            if (!appDir.exists()) {
                appDir.mkdir();
            }

            File fileCut = new File(filePath);
            File subFile = new File(appDir, fileCut.getName());

            if (fileCut.exists() && fileCut.isFile() && fileCut.canRead()) {
                // Both streams are closed on leaving the block, also when the copy fails.
                try (FileInputStream fileInputStream = new FileInputStream(fileCut);
                     FileOutputStream fileOutputStream = new FileOutputStream(subFile)) {// 打开一个文件输出流
                    int byteread = 0;
                    // Copies in 10 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024 * 10];
                    while ((byteread = fileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteread);
                    }
                    fileOutputStream.flush();
                }
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(subFile)));
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        NativeHelper.getInstance().SaveMediaToLocalAlbumPath = null;
        NativeHelper.getInstance().OnShareFileResult(kShareResultSaveToCameraRoll);
        return true;
    }

    public static void openSettingView() {
        if (mContext == null)
            return;
        Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mContext.startActivity(i);
    }
    /**
     * Returns the app's versionCode, or 0 when no context is stored or the lookup throws.
     */
    public static int getLocalVersion() {
        if (mContext == null)
            return 0;
        int versionCode = 0;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode; // 版本号
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getPackageName() {
        if (mContext == null)
            return null;
        String packageName = null;
        try {
            packageName = mContext.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Passes through the value from the cutout manager that InitContext initialised.
     */
    public static int getNotchHeight(){
        int notchHeight = DisplayCutoutManager.getInstance().getNotchHeight();

        Log.i("AndroidNative", "Get NotchHeight: " + notchHeight);

        return notchHeight;
    }

    /**
     * Reads the system brightness (0–255) and scales it to 0–100 with truncation: a raw 128 gives
     * 12800 / 255.0 = 50.19, returned as 50. Returns 0 when no context is stored or the setting is
     * missing.
     */
    public static int getBrightness(){
        int result = 0;

        if(mContext == null){
            return result;
        }

        try {   // 获取屏幕的亮度

            int lightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Log.i("AndroidNative", "Get Brightness Raw = " + lightness);

            result = (int)(lightness * 100 / 255.0f) ;

        } catch (Settings.SettingNotFoundException e) {
            Log.i("AndroidNative", "Get Brightness Exception = " + e.getMessage());
            e.printStackTrace();
        }

        Log.i("AndroidNative", "Get Brightness Result = " + result);
        return result;
    }

    /**
     * Changes only this activity's window brightness, not the system setting. A value from 0 to
     * 100 maps to 0.0–1.0, so 40 gives 0.4, and -1 restores the system default. Window attributes
     * must be changed on the UI thread, hence runOnUiThread.
     */
    public static void setBrightness(final int brightness){
        Log.i("AndroidNative", "Set Brightness Call... :" + brightness);

        if(mContext == null){
            return;
        }


        final Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                if(brightness == -1){
                    lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                }
                else {
                    lp.screenBrightness = brightness / 100.0f;
                }

                activity.getWindow().setAttributes(lp);
                Log.i("AndroidNative", "Set Brightness Value = " +  brightness / 100.0f);
            }
        });
    }

    // 打开文件夹
    public static void openFileDialog()
    {
        // Without read permission this only starts the prompt and returns, leaving the permission
        // result to call openFileDialogRequestCallBack; with permission it opens the picker
        // directly.
        if(mContext==null)
            return;
        if(!NativeHelper.getInstance().RequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,REQUEST_READ_DSP_FILE_IMPORT)) {
            return;
        }
        openFileDialogRequestCallBack(true);
    }

    /**
     * Opens the system picker for any openable file with request code 1, so the result arrives in
     * the Unity activity's onActivityResult. On denial it sends "fail" and then an empty path to
     * OpenFileDialogCallBack.
     */
    public static void openFileDialogRequestCallBack(boolean hasPermission) {
        if(hasPermission) {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("*/*");//无类型限制
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            UnityPlayer.currentActivity.startActivityForResult(galleryIntent,1);
        }else {
            NativeHelper.getInstance().OpenFileDialogCallBack("fail");
            NativeHelper.getInstance().OpenFileDialogCallBack("");
        }
    }

    /**
     * 获取国家显示名称
     *
     * @return str
     */
    public static String getCountryDisplayName() {
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * 生成视频略缩图
     */
    public static Bitmap saveVideoThumbnail(String videoPath, String savePath) throws IOException {
        // Takes a MINI_KIND frame, then crops and scales it to 160x128, recycling the intermediate
        // bitmap. savePath is split at its last '/' into folder and name for saveMyBitmapSync.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap,160,128,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        String fileDir = getFileDir(savePath);
        String fileName = getFileName(savePath);
        saveMyBitmapSync(thumbnail,fileDir,fileName);
        return thumbnail;
    }

    /**
     * 同步保存bitmap到文件中
     */
    public static void saveMyBitmapSync(Bitmap bitmap, String fileDir, String fileName) throws IOException {
        // Writes nothing when any argument is null; for example, a savePath without '/' yields a
        // null folder and name. mkdir creates only the last missing folder level. The bitmap is
        // written as JPEG at quality 100, replacing any existing content of the file.
        if (bitmap == null) {
            return ;
        }
        if(fileDir == null){
            return;
        }
        if(fileName == null){
            return ;
        }
        File fileDirTemp = new File(fileDir);
        if(!fileDirTemp.exists()) {
            fileDirTemp.mkdir();
        }
        File f = new File(getFullPath(fileDir,fileName));
        f.createNewFile();
        FileOutputStream fOut = new FileOutputStream(f);
        try {
            //质量压缩方法，把压缩后的数据存放到文件中 (100代表不压缩)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } finally {
            fOut.close();
        }
    }

    private static String getFullPath(String fileDir,String fileName)
    {
        return  fileDir+File.separator+fileName;
    }

    /**
     * Returns the text after the last '/', or null when there is none: "/a/b/c.jpg" gives "c.jpg",
     * while getFileDir gives "/a/b".
     */
    public static String getFileName(String path)
    {
        int index = path.lastIndexOf("/");
        if(index != -1)
            return path.substring(index +1,path.length());
        return null;
    }

    public static String getFileDir(String path)
    {
        int index =path.lastIndexOf("/");
        if(index != -1)
            return path.substring(0,index);
        return null;
    }

    // 获取DSP文件
    private static String mDspcallback;
    private static String mGameObjectName;

    /**
     * Registers the Unity receiver. If a DSP Uri arrived earlier, it delivers that Uri now and
     * clears the pending flag first.
     */
    public void SetDspRecieverCallBack(String gameObjectName,String callBack)
    {
        mGameObjectName = gameObjectName;
        mDspcallback = callBack;
        if(NeedCallBackDspPath)
        {
            NeedCallBackDspPath = false;
            LoadDspFile();
        }
    }

    /**
     * Stores the Uri and delivers it at once when the Unity receiver is known; otherwise it leaves
     * NeedCallBackDspPath set for SetDspRecieverCallBack.
     */
    public void RecerverDspFile(Uri dspPath)
    {
        mDspPath = dspPath;
        NeedCallBackDspPath = true;
        if(mGameObjectName != null)
        {
            NeedCallBackDspPath = false;
            LoadDspFile();
        }
    }

    /**
     * Reruns the load for the last stored Uri, for example after read permission has been granted.
     */
    public void RequestReadDsp()
    {
        LoadDspFile();
    }

    Uri mDspPath;
    /**
     * Stops after starting the prompt when read permission is missing. Otherwise it names the file
     * after the last path segment of the Uri, appending ".dsp" when the name lacks it ("abc"
     * becomes "abc.dsp"). It then copies the content into the cache folder and sends that path to
     * Unity; nothing is sent when the copy fails.
     */
    void LoadDspFile()
    {
        if(!RequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE ,REQUEST_READ_DSP_FILE))
        {
            return;
        }
        String fileName = getFileName(mDspPath.getPath());

        if(!fileName.contains(".dsp"))
        {
            fileName =fileName+".dsp";
        }

        String filePathTemp = getPathFromInputStreamUri(mContext,mDspPath,fileName);
        if(filePathTemp!=null&&!filePathTemp.isEmpty()) {
            UnityPlayer.UnitySendMessage(mGameObjectName, mDspcallback, filePathTemp);
        }
    }

    /**
     * Copies a content or file Uri into the cache folder under fileName and returns the copy's
     * path. A Uri without an authority, any other scheme, or any exception returns null, and the
     * finally block always closes the stream. File Uris inside the app's own data folder throw, so
     * they also end as null.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, String fileName) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    inputStream = context.getContentResolver().openInputStream(uri); // context needed
                    File photoFile = createTemporalFileFrom(context, inputStream, fileName);

                    filePath = photoFile.getPath();

                } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                    File file = new File(uri.getPath());
                    if (isInsideDir(file, new File(context.getApplicationInfo().dataDir))) {
                        throw new IOException("Unsupported file location: " + uri.getPath());
                    }
                    inputStream = new FileInputStream(file);
                    File photoFile = createTemporalFileFrom(context, inputStream, fileName);

                    filePath = photoFile.getPath();
                }

            } catch (Exception e) {
                Log.e("文件读取异常：" , e.getMessage());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    Log.e("文件关闭异常：" , e.getMessage());
                }
            }
        }

        return filePath;
    }

    /**
     * Returns null for a null stream. It throws for names that resolve outside the cache folder,
     * such as "../x.dsp". It then deletes any earlier file of the same name and copies in 8 KB
     * chunks.
     */
    private static File createTemporalFileFrom(Context context, InputStream inputStream, String fileName) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = new File(context.getCacheDir(), fileName);
            if (!isInsideDir(targetFile, context.getCacheDir())) {
                throw new IOException("Invalid file name: " + fileName);
            }
            if (targetFile.exists()) {
                targetFile.delete();
            }

            OutputStream outputStream = new FileOutputStream(targetFile);

            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return targetFile;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. Appending
     * the separator keeps a sibling such as "/data/cache2" from matching "/data/cache".
     */
    private static boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    /**
     * Returns true when the permission is held, or below API 23 where permissions are granted at
     * install time. Otherwise it starts the asynchronous prompt on the Unity activity with the
     * given code and returns false at once, leaving the caller to resume from the permission
     * result. Needs InitContext to have stored the context.
     */
    boolean RequestPermission(String permission,int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCode = mContext.checkSelfPermission(permission);
                if (permissionCode != PackageManager.PERMISSION_GRANTED) {
                    Log.i("DSP", "请求权限:" + permissionCode);
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{permission}, code);
                    return false;
                } else {
                    Log.i("DSP", "有权限");
                }
        }
        return true;
    }

    /**
     * Request codes handed to RequestPermission; they come back in the activity's permission
     * callback and tell it which pending action to resume.
     */
    public static final int REQUEST_READ_DSP_FILE = 0;
    public static final int REQUEST_WRIGHT_SHARE_FILE = 1;
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 2;

    public static final int REQUEST_READ_DSP_FILE_IMPORT = 3;

}
