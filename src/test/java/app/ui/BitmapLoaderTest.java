/*
 * Exercises picture loading from start to finish under Robolectric. A loopback HTTP server hands
 * out one PNG whose left half is red and right half blue, and each test drives BitmapLoader or
 * WidgetUtils against it or against files written to the cache directory. A request counter shared
 * with the server's handler tells a real download apart from a memory or disk hit. The
 * BitmapLoader singleton is cleared before every test so no memory cache carries over, and the
 * server is stopped after each one.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.common.HashUtils;
import app.weather.widget.WidgetUtils;

import com.dzkj.wnzmxzjdz.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    /**
     * The application context supplies both the cache directory that pictures are saved into and
     * the shared preferences the loader's disk cache is checked through.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts every request that reaches the /img/ handler, found or not, so tests can assert how
     * many downloads really went over the network.
     */
    final AtomicInteger requests = new AtomicInteger();
    HttpServer server;
    /**
     * URL prefix ending in "/img/", built in setUp once the server has picked its port; tests
     * append a file name to it.
     */
    String base;

    /** A picture whose left half is red and right half blue. */
    static Bitmap halves(int width, int height) {
        // ARGB_8888 keeps full colour per pixel, so later pixel checks after decoding and turning
        // stay meaningful.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fill everything blue, then paint only the first width / 2 columns red: for width 200,
        // columns 0 to 99 are red and 100 to 199 blue; with an odd width the extra middle column
        // stays blue.
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }

    /** Serves one picture file and keeps every descriptor that it hands out. */
    public static class PictureProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the file
         * before registering the provider.
         */
        static File picture;
        /**
         * Never cleared by the provider, and static, so it outlives a test; the test clears it
         * before each use.
         */
        static final List<ParcelFileDescriptor> opened = new ArrayList<>();

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every call opens a fresh read-only descriptor on the same file whatever the uri or
            // mode, and records it so the test can check later that the caller closed each one.
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
            opened.add(descriptor);
            return descriptor;
        }

        /**
         * The remaining members are the least a ContentProvider must declare; only openFile and
         * getType return anything used here.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes at quality 100 under the given name in the cache directory, replacing an earlier file
     * of that name; try-with-resources closes the stream even if compress throws.
     */
    File save(Bitmap bitmap, Bitmap.CompressFormat format, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // Forces getInstance to build a new loader with an empty memory cache, so one test's
        // cached bitmaps cannot satisfy another's.
        BitmapLoader.instance = null;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encoded once per test; the handler answers every hit with these same bytes, a 200 by 100
        // picture.
        halves(200, 100).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/img/", exchange -> {
            requests.incrementAndGet();
            // Only the exact path counts as found; any other name under /img/ gets 404 with length
            // -1, meaning no body, but is still counted.
            boolean found = exchange.getRequestURI().getPath().equals("/img/pic.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        // The trailing slash lets tests append a bare file name.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once so the next setUp can bind a fresh one.
        server.stop(0);
    }

    @Test
    public void loadIntoDownloadsScalesAndThenServesFromMemory() throws Exception {
        BitmapLoader loader = BitmapLoader.getInstance(context);
        List<Bitmap> loaded = new ArrayList<>();
        ImageView view = new ImageView(context);
        // Bound 50 on a 200 by 100 picture keeps the aspect ratio, giving 50 by 25.
        loader.loadInto("pic.png", base, view, 50, (v, b) -> loaded.add(b));
        // The download runs off the main thread, so the main looper is drained until the result
        // has been set on the view.
        Waiting.until(() -> view.getDrawable() != null);
        assertEquals(1, loaded.size());
        assertEquals(50, loaded.get(0).getWidth());
        assertEquals(25, loaded.get(0).getHeight());
        assertSame(loaded.get(0), ((BitmapDrawable) view.getDrawable()).getBitmap());

        ImageView second = new ImageView(context);
        // The same name and base now answer from memory before loadInto returns: the callback has
        // already run, it gets the very same Bitmap instance, and the request count stays 1.
        loader.loadInto("pic.png", base, second, 50, (v, b) -> loaded.add(b));
        assertEquals(2, loaded.size());
        assertSame(loaded.get(0), loaded.get(1));
        assertNotNull(second.getDrawable());
        assertEquals(1, requests.get());
    }

    @Test
    public void downloadReusesDiskCopyOnlyWhenItsLengthMatches() throws Exception {
        // With -1 for both size arguments the picture comes back at its full 200 pixel width.
        assertNotNull(BitmapLoader.downloadAndDecode(base + "pic.png", context, -1, -1));
        assertEquals(200, BitmapLoader.downloadAndDecode(base + "pic.png", context, -1, -1).getWidth());
        // The second call never reached the server; it was answered from the disk copy.
        assertEquals(1, requests.get());
        // Overwriting the "picCache" value stored under the hashed URL with "1" makes it disagree
        // with the saved file, so the next call downloads again and the count becomes 2.
        context.getSharedPreferences("picCache", Context.MODE_PRIVATE).edit()
                .putString(HashUtils.hash(base + "pic.png"), "1").commit();
        assertNotNull(BitmapLoader.downloadAndDecode(base + "pic.png", context, -1, -1));
        assertEquals(2, requests.get());
        // A 404 answer gives null instead of a bitmap.
        assertNull(BitmapLoader.downloadAndDecode(base + "missing.png", context, -1, -1));
    }

    @Test
    public void decodeScaledSamplesDownToTheBound() throws Exception {
        File file = save(halves(400, 300), Bitmap.CompressFormat.PNG, "big.png");
        // Bound 100 on a 400 by 300 picture gives 100 by 75, keeping the 4:3 ratio.
        Bitmap bitmap = BitmapLoader.decodeScaled(file.getPath(), 100, -1, context);
        assertEquals(100, bitmap.getWidth());
        assertEquals(75, bitmap.getHeight());
    }

    @Test
    public void loadWidgetImageTurnsByExifAndFallsBackToResource() throws Exception {
        // Saved as JPEG so an EXIF orientation tag can be written into it.
        File file = save(halves(200, 100), Bitmap.CompressFormat.JPEG, "turned.jpg");
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the tag changes; the stored pixels stay 200 wide by 100 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap bitmap = WidgetUtils.loadWidgetImage(file.getPath(), R.mipmap.mw_lover_avatar_heart_heart, context);
        // After turning by 90 degrees, width and height swap to 100 by 200.
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // Turned clockwise: the red left half is now on top.
        assertTrue(Color.red(bitmap.getPixel(50, 20)) > 200 && Color.blue(bitmap.getPixel(50, 20)) < 60);
        // Row 180 lies in the lower half, where the former right (blue) half now sits.
        assertTrue(Color.blue(bitmap.getPixel(50, 180)) > 200 && Color.red(bitmap.getPixel(50, 180)) < 60);

        // A null path falls back to the given resource, whose centre pixel is expected to be the
        // heart colour.
        Bitmap resource = WidgetUtils.loadWidgetImage(null, R.mipmap.mw_lover_avatar_heart_heart, context);
        assertEquals(Color.rgb(229, 57, 53), resource.getPixel(resource.getWidth() / 2, resource.getHeight() / 2));
    }

    @Test
    public void contentPicturesCloseEveryDescriptor() throws Exception {
        // The provider serves this file for any URI under its authority.
        PictureProvider.picture = save(halves(200, 100), Bitmap.CompressFormat.JPEG, "picked.jpg");
        PictureProvider.opened.clear();
        // Registers under the authority that the content URI below names.
        Robolectric.setupContentProvider(PictureProvider.class, "app.test.pictures");

        Bitmap bitmap = BitmapLoader.decodeScaled("content://app.test.pictures/picked.jpg", 100, -1, context);
        assertEquals(100, bitmap.getWidth());
        // Decoding is expected to open the content URI exactly twice, and every descriptor must be
        // closed, and so no longer valid, by the time decodeScaled returns.
        assertEquals(2, PictureProvider.opened.size());
        for (ParcelFileDescriptor descriptor : PictureProvider.opened) {
            assertFalse(descriptor.getFileDescriptor().valid());
        }
    }
}
