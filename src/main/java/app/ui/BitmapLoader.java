/*
 * Loads bitmaps from file paths, content URIs and HTTP URLs, backed by a memory cache owned by the
 * shared instance and a disk cache of downloaded files. loadInto is the entry point: it looks up
 * the memory cache under a hash of the resolved URL and, on a miss, hands the work to a LoadTask
 * on TaskExecutor. The static helpers download into the external cache directory, decode with a
 * sample size chosen from target dimensions, read EXIF rotation and rotate. Strings starting with
 * "content" are opened through the ContentResolver, and anything else is treated as a file path.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import app.common.HashUtils;
import app.net.UrlResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ================================================
 * 图片加载器
 * ================================================
 */
public class BitmapLoader {

    /**
     * Set once under the class lock in getInstance; volatile makes the unlocked first check see a
     * fully built loader.
     */
    public static volatile BitmapLoader instance;
    public Context appContext;
    public LruCache<String, Bitmap> memoryCache;
    public Handler mainHandler = new MainHandler(this);
    public static File cacheDir;

    /**
     * The first call also creates the piccache directory under the external cache dir; later calls
     * ignore the context argument.
     */
    public static BitmapLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapLoader.class) {
                if (instance == null) {
                    cacheDir = new File(context.getExternalCacheDir(),
                            "piccache");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    instance = new BitmapLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * The memory cache gets one eighth of Runtime.maxMemory(); for example, a 256 MB heap limit
     * passes 33554432 to MemoryCache.
     */
    public BitmapLoader(Context context) {
        // Keeping the application context rather than the given one means the long-lived loader
        // holds no reference to an activity.
        this.appContext = context.getApplicationContext();
        // 获取最大的运行内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // 给LruCache分配1/8的内存空间
        memoryCache = new MemoryCache(this, maxMemory / 8);
    }

    public void loadInto(String picPath, String baseUrl, ImageView imageView, int min, ImageCallback callback) {
        // The cache key is the hash of baseUrl joined with picPath through UrlResolver, or of
        // picPath alone when baseUrl is empty; LoadTask still receives the raw picPath and
        // baseUrl.
        String urlKey = picPath;
        if (!TextUtils.isEmpty(baseUrl)) {
            urlKey = UrlResolver.resolve(baseUrl, picPath);
        }
        // 判断内存缓存
        Bitmap bitmap = memoryCache.get(HashUtils.hash(urlKey));
        if (bitmap != null) {
            // On a hit, callback.onLoaded runs on the calling thread before the bitmap is set on
            // the view, so callback must not be null.
            callback.onLoaded(imageView, bitmap);
            imageView.setImageBitmap(bitmap);
            return;
        }
        TaskExecutor.execute(new LoadTask(this, callback, picPath, imageView, baseUrl, min));
    }

    /**
     * A dstWidth or dstHeight of -1 means unspecified; when both are -1 the whole image is decoded
     * at full size with no bounds pass.
     */
    public static Bitmap decodeScaled(String file, int dstWidth, int dstHeight, Context context) throws IOException {
        if (dstWidth == -1 && dstHeight == -1) {
            if (file.startsWith("content")) {
                try (ParcelFileDescriptor descriptor = openFileDescriptor(file, context)) {
                    return BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                }
            } else {
                return BitmapFactory.decodeFile(file);
            }
        }

        // The first pass reads only the image size through inJustDecodeBounds and allocates no
        // pixels.
        int sampleSize = 1;
        BitmapFactory.Options options = buildOptions(file, true, sampleSize, context);

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        // When one side is unspecified, it is derived from the other so the aspect ratio is kept;
        // a 4000x3000 source with dstWidth 1000 gives a ratio of 1.333 and dstHeight 750.
        if (dstHeight == -1) {
            if (dstWidth > 0) {
                float ratio = (float) srcWidth / srcHeight;
                dstHeight = (int) (dstWidth / ratio);
            }
        } else if (dstWidth == -1) {
            if (dstHeight > 0) {
                float ratio = (float) srcHeight / srcWidth;
                dstWidth = (int) (dstHeight / ratio);
            }
        }
        // Downsampling happens only when a target side is smaller than the source. The larger
        // ratio is rounded up so both sides fit: 3000x2000 into 1000x1000 gives ratios 3 and 2, so
        // sampleSize is 3. The decoder may lower this to a power of two.
        if (dstWidth < srcWidth || dstHeight < srcHeight) {
            float a = (float) srcWidth / (float) dstWidth;
            float b = (float) srcHeight / (float) dstHeight;
            float maxScale = Math.max(a, b);
            sampleSize = (int) Math.ceil(maxScale);
        }
        // Content URIs need a fresh descriptor for the real decode, because the one used for the
        // bounds pass was closed inside buildOptions.
        BitmapFactory.Options outOpt;
        if (file.startsWith("content")) {
            try (ParcelFileDescriptor descriptor = openFileDescriptor(file, context)) {
                outOpt = buildOptions(file, false, sampleSize, context);
                return BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, outOpt);
            }
        } else {
            outOpt = buildOptions(file, false, sampleSize, context);
            return BitmapFactory.decodeFile(file, outOpt);
        }
    }

    /**
     * With justDecode true, it decodes bounds into the returned options and fills outWidth and
     * outHeight; with false, it only sets inSampleSize and returns without reading the source.
     */
    public static BitmapFactory.Options buildOptions(String file, boolean justDecode, int sampleSize, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = justDecode;
        options.inSampleSize = sampleSize;
        if (justDecode) {
            if (file.startsWith("content")) {
                try (ParcelFileDescriptor descriptor = openFileDescriptor(file, context)) {
                    BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), new Rect(), options);
                }
            } else {
                BitmapFactory.decodeFile(file, options);
            }
        }
        return options;
    }

    public static Bitmap downloadAndDecode(String picPath, Context context, int dstWidth, int minValue) throws IOException {
        // The disk cache file is named by the hash of the full URL.
        String hashUrl = HashUtils.hash(picPath);
        // Reassigns the shared static cacheDir on every call, so downloads work even if
        // getInstance never ran.
        cacheDir = new File(context.getExternalCacheDir(),
                "piccache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = new File(cacheDir, hashUrl);
        // A cached file is reused only when SharedPreferences holds a length equal to the file's
        // size. For example, a recorded 2048 against a 1024-byte file forces a new download.
        // minValue is passed on as the target height.
        SharedPreferences sp = context.getSharedPreferences("picCache", Context.MODE_PRIVATE);
        String value = sp.getString(hashUrl, null);
        if (file.exists() && !TextUtils.isEmpty(value) && file.length() == Long.parseLong(value)) {
            // Decode errors on a cache hit propagate as IOException instead of being caught below.
            return decodeScaled(file.getAbsolutePath(), dstWidth, minValue, context);
        }
        try {
            HttpURLConnection connection = openConnection(picPath);
            // Any status other than 200 yields null and leaves the cache untouched.
            if (connection == null)
                return null;
            // When the raw header is present, it overrides getContentLength(), which returns -1
            // when the length is unknown. A recorded -1 never matches a file size, so such files
            // are downloaded again next time.
            value = connection.getHeaderField("content-length");
            long length = connection.getContentLength();
            if (!TextUtils.isEmpty(value)) {
                length = Long.parseLong(value);
            }
            // Streams the body in 1 KB chunks straight into the cache file, replacing any earlier
            // copy.
            try (InputStream inputStream = connection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] bytes = new byte[1024];
                int count;
                while ((count = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, count);
                }
            } finally {
                connection.disconnect();
            }
            // The length is recorded only after the whole body is written; commit() writes
            // synchronously.
            sp.edit().putString(hashUrl, "" + length).commit();
            return decodeScaled(file.getAbsolutePath(), dstWidth, minValue, context);
        } catch (Exception ex) {
            // Any failure after the cache check, including decoding, is logged and turned into a
            // null result.
            Log.i("wo", "" + ex);
        }
        return null;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; flipped or transposed values and
     * a missing tag all give 0.
     */
    public static int readExifOrientation(String filePath, Context context) throws IOException {
        ExifInterface exifInterface;
        // Content URIs are read through a descriptor only on API 24 and above, where ExifInterface
        // accepts a FileDescriptor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && filePath.startsWith("content")) {
            try (ParcelFileDescriptor descriptor = openFileDescriptor(filePath, context)) {
                exifInterface = new ExifInterface(descriptor.getFileDescriptor());
            }
        } else {
            exifInterface = new ExifInterface(filePath);
        }
        int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (result) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                result = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                result = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                result = 270;
                break;
            }
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Rotates about the bitmap's centre with filtering and recycles the source, so callers must
     * keep only the returned bitmap. An orientation of 0 or a null bitmap returns the input
     * unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap b, int orientation) {
        if (orientation != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(orientation, b.getWidth() / 2, b.getHeight() / 2);
            Bitmap bb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            b.recycle();
            return bb;
        } else {
            return b;
        }
    }

    /**
     * Returns null when the resolver yields no descriptor. The caller closes the descriptor.
     */
    public static ParcelFileDescriptor openFileDescriptor(String uriString, Context context) throws FileNotFoundException {
        Uri uri = Uri.parse(uriString);
        return context.getContentResolver().openFileDescriptor(uri, "r");
    }

    public static HttpURLConnection openConnection(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set; getResponseCode() sends the request and blocks until
        // the status line arrives.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        int code = conn.getResponseCode();
        // Only 200 is accepted; any other status disconnects and returns null.
        if (code == HttpURLConnection.HTTP_OK) {
            return conn;
        } else {
            conn.disconnect();
            return null;
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // A null key or bitmap is silently ignored.
        if (key == null || bitmap == null)
            return;
        // The key is hashed the same way as loadInto's lookup, so a later hit requires this key to
        // equal loadInto's resolved URL.
        memoryCache.put(HashUtils.hash(key), bitmap);
    }
}
