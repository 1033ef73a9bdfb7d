/*
 * Static helpers for a home-screen widget feature: starting a location request, serving cached
 * weather or requesting fresh weather, storing widget settings, picking a gallery image, showing
 * the solar and lunar date, and composing bitmaps. Weather and widget settings each live as one
 * JSON array string in SharedPreferences ("weather_db" in the "weather" file, "widget_preview_db"
 * in the "user" file), which loadWidgetPreviews and saveWidgetPreview read and rewrite whole. Most
 * bitmap helpers end in maskToShape, which crops a picture to a mask's aspect ratio through
 * cropToRatio and keeps it only where the mask is opaque. circleCrop and roundedScaledBitmap build
 * their own masks for it, and the three couple-avatar composers chain cropToRatio and circleCrop
 * before drawing.
 */
package app.weather.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import app.weather.widget.model.WeatherEntry;
import app.weather.widget.model.WidgetPreview;
import app.ui.BitmapLoader;
import app.ui.DisplayUtils;
import app.ui.PermissionActivity;
import app.ui.PermissionChecker;
import app.calendar.lunar.HourPanelRenderer;
import app.calendar.lunar.LunarCalendar;
import app.location.ErrorLogger;

import app.amap.location.client.LocationUpdateListener;
import app.amap.location.client.LocationClient;
import app.common.HashUtils;

import com.amap.api.location.AMapLocationClientOption;
import com.dzkj.wnzmxzjdz.R;
import com.dzkj.wnzmxzjdz.myviews.MyLocalApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so each method works only from its arguments, SharedPreferences and the app's
 * resources.
 */
public class WidgetUtils
{
    public static void startLocation(Context context, LocationUpdateListener locationListener, LocationClient locationClient) {
        // A null context or listener ends the call before anything is touched; a null client also
        // leaves the method with nothing done.
        if (context == null || locationListener == null) {
            return;
        }
        if (locationClient != null) {
            // Attaching the listener is guarded separately so a failure here is only logged and
            // the options are still applied and the request still starts.
            try {
                if (locationClient.delegate != null) {
                    locationClient.delegate.setLocationListener(locationListener);
                }
            }
            catch (Throwable t) {
                ErrorLogger.log(t, "AMClt", "sLocL");
            }
            // A fresh option object on each call asks for high-accuracy mode and sets q to true;
            // it must be set on the client before startLocation so the request uses it.
            final AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
            locationOption.q = true;
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }


    /**
     * Looks up a cached entry and hands it to the callback if it is under three hours old;
     * otherwise it starts a WeatherFetchThread, which then owns the callback.
     */
    public static void fetchWeather(int source, Context context, WidgetPreview preview, WeatherCallback callback)
    {
        WeatherEntry wd = null;
        String key;
        String dbString;
        SharedPreferences wSP;
    
        // Source 0 matches cache rows by the plain concatenation of latitude and longitude
        // strings, so lat "30.1" with lon "120.2" gives the key "30.1120.2".
        if (source == 0)
        {
            key = preview.lat + preview.lon;
            wSP = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
            dbString = wSP.getString("weather_db", "[]");
            try
            {
                JSONArray wJA = new JSONArray(dbString);
                for (int i = 0; i < wJA.length(); ++i)
                {
                    // wd is reset to null at the end of each non-matching pass, so after the loop
                    // it is non-null only if a row matched.
                    wd = new WeatherEntry();
                    JSONObject wD = wJA.getJSONObject(i);
                    if ((key != null) && (key.equals(wD.optString("lat") + wD.optString("lon"))))
                    {
                        wd.lat = wD.optString("lat");
                        wd.id = wD.optString("id");
                        wd.lon = wD.optString("lon");
                        wd.condition = wD.optString("condition");
                        wd.cityName2 = wD.optString("cityName2");
                        wd.cityName1 = wD.optString("cityName1");
                        wd.temp = wD.optString("temp");
                        wd.tip = wD.optString("tip");
                        wd.saveTime = wD.optLong("saveTime");
                        wd.iconId = wD.optString("iconId");
                        break;
                    }
                    wd = null;
                }
            }
            catch (Exception e)
            {
                Log.i("wo", e.toString());
                wd = null;
            }
        }
        else
        {
            // Any other source matches the row's "id" against cityName1 + cityName2 concatenated,
            // not against latitude and longitude.
            key = preview.cityName1 + preview.cityName2;
            wSP = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
            dbString = wSP.getString("weather_db", "[]");
            try
            {
                JSONArray wJA = new JSONArray(dbString);
                for (int i = 0; i < wJA.length(); ++i)
                {
                    wd = new WeatherEntry();
                    JSONObject wD = wJA.getJSONObject(i);
                    // getString throws when a row has no "id"; the catch then drops wd to null,
                    // which forces a network request.
                    if ((key != null) && (key.equals(wD.getString("id"))))
                    {
                        wd.lat = wD.optString("lat");
                        wd.id = wD.optString("id");
                        wd.lon = wD.optString("lon");
                        wd.condition = wD.optString("condition");
                        wd.cityName2 = wD.optString("cityName2");
                        wd.cityName1 = wD.optString("cityName1");
                        wd.temp = wD.optString("temp");
                        wd.tip = wD.optString("tip");
                        wd.saveTime = wD.optLong("saveTime");
                        wd.iconId = wD.optString("iconId");
                        break;
                    }
                    wd = null;
                }
            }
            catch (Exception e)
            {
                Log.i("wo", e.toString());
                wd = null;
            }
        }

        // 缓存的天气三小时内有效，否则重新请求
        if ((wd == null) || ((System.currentTimeMillis() - wd.saveTime) >= 10800000)) {
            Map<String,String> params = new HashMap<String,String>();
            params.put("packname", context.getPackageName());
            params.put("lat", preview.lat);
            params.put("lon", preview.lon);
            params.put("flags", "2");
            // The timestamp goes into the map first because the sign hashes the package name, lat,
            // lon, flags and timestamp in that order plus a fixed suffix; changing any field or
            // the order changes the sign.
            params.put("timestamp", System.currentTimeMillis() + "");
            params.put("sign", HashUtils.hash(context.getPackageName() + params.get("lat") + params.get("lon") + params.get("flags") + params.get("timestamp") + "YOUR_SIGN_SECRET"));
            new WeatherFetchThread(params, preview, context, callback).start();
        } else {
            if (callback != null) {
                callback.onResult(wd);
            }
        }
    }

  /**
   * The context has to be both a PermissionActivity and an Activity, because it is cast to each.
   */
  public static void pickGalleryImage(int requestCode,Context context)
  {
      PermissionActivity permissionActivity = (PermissionActivity) context;
      // The storage permission is appended to the activity's shared list on every call, but only
      // the list's first entry is checked.
      permissionActivity.permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
      if(!PermissionChecker.hasPermission(context,permissionActivity.permissions.get(0)))
      {
          // Without the permission a dialog is shown; confirming passes the request code to
          // PermissionRequestListener and cancelling just closes it.
          new AlertDialog.Builder(context)
           .setTitle("权限申请")
           .setMessage("需要获取相册读取权限，是否授予权限？")
           .setPositiveButton("确定",new PermissionRequestListener(permissionActivity,context,requestCode))
           .setNegativeButton("取消",null)
           .show();
      }
      else
      {
          // With the permission, the system picker opens filtered to images, and the result comes
          // back to the activity's onActivityResult under requestCode.
          Intent i = new Intent(Intent.ACTION_PICK);
          i.setType("image/*");
          ((Activity)context).startActivityForResult(i, requestCode);
      }

  }

  /**
   * The year-month and day texts are set before the try, so they stay shown even if the lunar
   * conversion fails and only the lunar and hour views go unset.
   */
  public static void showLunarDate(Context preCtx, TextView ymTV, TextView dTV, TextView lTV,TextView hourTV) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence +1; DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday and
        // is used below as a 1-based index.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int todayIndexInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int todayIndexInMonth = calendar.get(Calendar.DAY_OF_MONTH);
        ymTV.setText(currentYear + "年" + currentMonth + "月");
        dTV.setText(todayIndexInMonth + "");
        try {
            // The solar date is passed as an eight-digit yyyyMMdd string with zero-padded month
            // and day, so month 3, day 5 ends in "0305".
            int chineseDate[] = LunarCalendar.solarToLunar(currentYear + String.format("%02d", currentMonth) + String.format("%02d", todayIndexInMonth));
            // The lunar month and day come back 1-based, so each is lowered by one to index its
            // name array.
            lTV.setText(LunarCalendar.lunarMonthNames[chineseDate[1] - 1] + LunarCalendar.lunarDayNames[chineseDate[2] - 1] + "  " + LunarCalendar.weekDayNames[todayIndexInWeek - 1]);
            long cdl[] = LunarCalendar.getCyclicalNumbers(currentYear, currentMonth, todayIndexInMonth);
            // The derived values come only from entries 4 and 5 of the cyclical array, each
            // reduced modulo 12 or 60, and are handed on as ah and ti.
            long t = (cdl[4]-2) % 12;
            long ah = (cdl[5]-t) % 12;
            long ti = cdl[5]%60;
            HourPanelRenderer.getInstance().show(preCtx,ah,ti,1,hourTV,null,new HourSelectListener());
        } catch (Exception e) {
            Log.i("wo", e.toString());
        }
  }

    /**
     * A row missing id, type, bg_type, font_color, layout_id or image_default_url throws in the
     * loop; the catch logs it and the previews parsed before that row are still returned.
     */
    public static List<WidgetPreview> loadWidgetPreviews(Context context) {
        List<WidgetPreview> wps = new ArrayList<WidgetPreview>();
        SharedPreferences hS = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String dbString = hS.getString("widget_preview_db", "[]");
        try {
            JSONArray wJA = new JSONArray(dbString);
            for (int i = 0; i < wJA.length(); ++i) {
                WidgetPreview wpp = new WidgetPreview();
                JSONObject wpj = wJA.getJSONObject(i);
                wpp.id = wpj.getLong("id");
                wpp.type = wpj.getInt("type");
                wpp.bgType = wpj.getInt("bg_type");
                wpp.fontColor = wpj.getInt("font_color");
                wpp.layoutId = wpj.getInt("layout_id");
                wpp.imageDefaultUrl = wpj.getString("image_default_url");
                wpp.imageColor = wpj.optString("image_color");
                wpp.imagePath = wpj.optString("image_path");
                wpp.typefacePath = wpj.optString("typeface_path");
                wpp.cityName2 = wpj.optString("cityName2");
                wpp.cityName1 = wpj.optString("cityName1");
                wpp.lat = wpj.optString("lat");
                wpp.lon = wpj.optString("lon");
                wpp.isLocation = wpj.optBoolean("islocation");
                // Profile photos default to null rather than an empty string, so callers can test
                // whether a photo was ever set.
                wpp.maleProfilePhoto = wpj.optString("male_profile_photo", null);
                wpp.femaleProfilePhoto = wpj.optString("female_profile_photo", null);
                // imageUrl is not stored; each load starts it from the default URL.
                wpp.imageUrl = wpp.imageDefaultUrl;
                wpp.typefaceSize = wpj.optLong("typefaceSize");
                wpp.countDownTime = wpj.optLong("countDownTime");
                wpp.inputText = wpj.optString("inputText");
                wps.add(wpp);
            }
        } catch (Exception e) {
            Log.i("wo", e.toString());
        }
        return wps;
    }

    /**
     * Inserts a preview by id or updates the row with the same id, then writes the whole array
     * back with a synchronous commit; any exception is swallowed and nothing is written.
     */
    public static void saveWidgetPreview(Context context, WidgetPreview preview) {
     SharedPreferences hS = context.getSharedPreferences("user", Context.MODE_PRIVATE);
     String dbString = hS.getString("widget_preview_db", "[]");
     try {
         JSONArray wJA = new JSONArray(dbString);
         boolean find = false;
         // An empty array and an unmatched id both append a full new row with every field.
         if (wJA.length() == 0) {
             JSONObject jo = new JSONObject();
             jo.put("id", preview.id);
             jo.put("type", preview.type);
             jo.put("bg_type", preview.bgType);
             jo.put("layout_id", preview.layoutId);
             jo.put("image_default_url", preview.imageDefaultUrl);
             jo.put("image_color", preview.imageColor);
             jo.put("image_path", preview.imagePath);
             jo.put("font_color",preview.fontColor);
             jo.put("typeface_path",preview.typefacePath);
             jo.put("female_profile_photo",preview.femaleProfilePhoto);
             jo.put("male_profile_photo",preview.maleProfilePhoto);
             jo.put("cityName2",preview.cityName2);
             jo.put("cityName1",preview.cityName1);
             jo.put("lat",preview.lat);
             jo.put("lon",preview.lon);
             jo.put("islocation",preview.isLocation);
             jo.put("typefaceSize",preview.typefaceSize);
             jo.put("inputText",preview.inputText);
             jo.put("countDownTime",preview.countDownTime);
             wJA.put(jo);
         } else {
                 for (int j = 0; j < wJA.length(); ++j) {
                     JSONObject wpj = wJA.getJSONObject(j);
                     // An update rewrites the editable fields only; id, type and image_default_url
                     // keep the values from when the row was first added.
                     if (wpj.getLong("id") == preview.id) {
                         find = true;
                         wpj.put("bg_type", preview.bgType);
                         wpj.put("layout_id", preview.layoutId);
                         wpj.put("image_color", preview.imageColor);
                         wpj.put("image_path", preview.imagePath);
                         wpj.put("font_color", preview.fontColor);
                         wpj.put("typeface_path", preview.typefacePath);
                         wpj.put("female_profile_photo",preview.femaleProfilePhoto);
                         wpj.put("male_profile_photo",preview.maleProfilePhoto);
                         wpj.put("cityName1",preview.cityName1);
                         wpj.put("cityName2",preview.cityName2);
                         wpj.put("lat",preview.lat);
                         wpj.put("lon",preview.lon);
                         wpj.put("islocation",preview.isLocation);
                         wpj.put("typefaceSize",preview.typefaceSize);
                         wpj.put("inputText",preview.inputText);
                         wpj.put("countDownTime",preview.countDownTime);
                         break;
                     }
                 }
                 if (!find) {
                     JSONObject jo = new JSONObject();
                     jo.put("id", preview.id);
                     jo.put("type", preview.type);
                     jo.put("bg_type", preview.bgType);
                     jo.put("layout_id", preview.layoutId);
                     jo.put("image_default_url", preview.imageDefaultUrl);
                     jo.put("image_color", preview.imageColor);
                     jo.put("image_path", preview.imagePath);
                     jo.put("font_color", preview.fontColor);
                     jo.put("typeface_path", preview.typefacePath);
                     jo.put("female_profile_photo",preview.femaleProfilePhoto);
                     jo.put("male_profile_photo",preview.maleProfilePhoto);
                     jo.put("cityName1",preview.cityName1);
                     jo.put("cityName2",preview.cityName2);
                     jo.put("lat",preview.lat);
                     jo.put("lon",preview.lon);
                     jo.put("islocation",preview.isLocation);
                     jo.put("typefaceSize",preview.typefaceSize);
                     jo.put("inputText",preview.inputText);
                     jo.put("countDownTime",preview.countDownTime);
                     wJA.put(jo);
                 }
             }
          hS.edit().putString("widget_preview_db", wJA.toString()).commit();
     } catch (Exception e) {
     }
  }

    /**
     * 将图片裁剪为圆形
     *
     * @param bitmap   原图
     */
    public static Bitmap circleCrop(Bitmap bitmap){
        //对建立目标图片为透明背景
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //建立画布
        Canvas canvas = new Canvas(output);
        //创建图形
        final Paint paint = new Paint();
        // roundPx is half the width from integer division; on a square bitmap, which the avatar
        // composers ensure, the rounded rectangle becomes a full circle.
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        float roundPx = bitmap.getWidth()/2;
        RectF rectF = new RectF(0, 0, output.getWidth(), output.getHeight());

        //此处调用drawRoundRect方法绘制了一个圆形

        canvas.drawRoundRect(rectF, roundPx, bitmap.getWidth()/2, paint);
        // The black round shape is the mask, so the result keeps the source pixels inside the
        // circle and is transparent outside.
        return maskToShape(bitmap,output);
    }

   /**
    * Fills a same-size bitmap with one color and then uses the given bitmap as the mask, so the
    * result is the bitmap's opaque shape painted in that color.
    */
   public static Bitmap withColorBackground(Bitmap bitmap, int color)
   {
       Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
       //建立画布
       Canvas canvas = new Canvas(output);
       Rect bounds = new Rect(0, 0, output.getWidth(), output.getHeight());
       Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
       paint.setColor(color);
       paint.setStyle(Paint.Style.FILL);
       canvas.drawRect(bounds, paint);
       return maskToShape(output,bitmap);
   }

    /**
     * 将图片根据长宽比进行适当的比例压缩
     *
     * @param bitmap   原图
     * @param rate     长宽比例
     */
    public static Bitmap cropToRatio(float rate, Bitmap bitmap){
        // Crops centrally to the target width/height ratio through ThumbnailUtils; for 400×200 at
        // rate 1, 400/1 > 200, so the result is 200×200.
        float currentRate = (float)bitmap.getWidth()/bitmap.getHeight();
        if(currentRate != rate){
            int newWidth = 0,newHeight = 0;
            // If the full width is too wide for the height, height is kept and width shrinks;
            // otherwise width is kept and height shrinks.
            if(bitmap.getWidth()/rate > bitmap.getHeight()){
                newWidth = (int)(bitmap.getHeight() * rate);
                newHeight = bitmap.getHeight();
            } else {
                newWidth = bitmap.getWidth();
                newHeight = (int)(bitmap.getWidth() / rate);
            }
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, newWidth,newHeight);
        }
        return bitmap;
    }

    /**
     * 将原图按模板的长宽比裁剪，再用模板的形状遮盖原图
     *
     * @param bitmap   原图
     * @param mMaskBitmap   模板
     */
    public static Bitmap maskToShape(Bitmap bitmap, Bitmap mMaskBitmap){

        //获得原图和目标图片的比例
        float oraRate = (float)bitmap.getWidth() / bitmap.getHeight();
        // The output is always the size of the mask, and the source is cropped to the mask's ratio
        // first so it is scaled evenly into it.
        float targetRate = (float) mMaskBitmap.getWidth() / mMaskBitmap.getHeight();
        if(oraRate != targetRate){
            //如果比例不对，则应该进行等比例剪切
            bitmap = cropToRatio(targetRate, bitmap);
        }

        Bitmap output = Bitmap.createBitmap(mMaskBitmap.getWidth(), mMaskBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // SRC_IN keeps the pixels drawn next only where the canvas already has alpha, which is why
        // the mask must be drawn first.
        PorterDuffXfermode modePorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        //要画的长方形的大小
        Rect mSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect mSrcRectMask= new Rect(0, 0, mMaskBitmap.getWidth(), mMaskBitmap.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawBitmap(mMaskBitmap, mSrcRectMask, mSrcRectMask, paint);

        //只保留原图与模板重叠的部分
        paint.setXfermode(modePorterDuffXfermode);

        // The possibly cropped source is scaled to fill the whole mask rectangle.
        canvas.drawBitmap(bitmap, mSrcRect, mSrcRectMask, paint);
        return output;
    }

   /**
    * The overlay is drawn first into its rectangle and the background on top across the whole
    * canvas, so the overlay shows only through transparent parts of the background.
    */
   public static Bitmap overlayInRect(Bitmap background, Bitmap overlay, RectF overlayRect){
       Bitmap output = Bitmap.createBitmap(background.getWidth(), background.getHeight(),Bitmap.Config.ARGB_8888);
       Canvas canvas = new Canvas(output);
       Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
       canvas.drawBitmap(overlay, null, overlayRect, paint);
       canvas.drawBitmap(background, null, new RectF(0,0,output.getWidth(),output.getHeight()), paint);
       return output;

   }

    public static Bitmap scaleToWidth(Bitmap source, int width)
    {
        // Height follows the source aspect ratio; a 1000×500 source scaled to width 300 gives
        // 300×150.
        Bitmap output = Bitmap.createBitmap(width,(int)(width/((float) source.getWidth()/ source.getHeight())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(source, null, new RectF(0,0,output.getWidth(),output.getHeight()), null);
        // The source is recycled here, so the caller must not draw or read it after this call.
        source.recycle();
        return output;
    }


   public static Bitmap renderTextBitmap(Paint p, String text)
   {
       Paint.FontMetrics fm = p.getFontMetrics();
       // The text box is the font's ascent-to-descent height plus 2, and 10 pixels are added on
       // each axis as padding.
       float textHeight = fm.descent - fm.ascent + 2;
       float textWidth = p.measureText(text);
       int bHeight = (int)(textHeight+10), bWidth = (int)(textWidth+10);
       Bitmap b = Bitmap.createBitmap(bWidth,bHeight, Bitmap.Config.ARGB_8888);
       Canvas c = new Canvas(b);
       // The text is centered horizontally, and the baseline sits half the text height below the
       // bitmap's middle.
       c.drawText(text,bWidth/2 - textWidth/2,bHeight/2+textHeight/2,p);
       return b;
   }

   /**
    * A file path is decoded scaled to the screen width and rotated by its EXIF angle; a null path
    * loads the given resource instead, and decode errors surface as IOException.
    */
   public static Bitmap loadWidgetImage(String path, int defaultResId, Context context) throws IOException
   {
       Bitmap bitmap;
       if(path != null)
       {
           bitmap = BitmapLoader.decodeScaled(path, DisplayUtils.getScreenWidth(context), -1, context);
           int degree = BitmapLoader.readExifOrientation(path, context);
           if(degree != 0)
           {
               bitmap = BitmapLoader.rotateBitmap(bitmap, degree);
           }
       }
       else
       {
           bitmap = DisplayUtils.decodeResource(context, defaultResId);
       }
       return bitmap;
   }

   /**
    * Draws a square as wide as the screen; more than one parsed color gives a top-to-bottom
    * gradient with evenly spaced stops, and a single color gives a flat fill.
    */
   public static Bitmap createBackground(Context context, String colorArray)
   {
       int width = DisplayUtils.getScreenWidth(context);
       Rect bounds = new Rect(0, 0, width, width);
       Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
       // "#FF0000#00FF00" parses to two colors and therefore a gradient, while "#FF0000" gives one
       // color.
       int colors[] = parseColors(colorArray);
       if(colors.length > 1)
       paint.setShader(new LinearGradient(0,0,0,bounds.height(),colors,null,Shader.TileMode.CLAMP));
       else
       paint.setColor(colors[0]);
       Bitmap body = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
       Canvas sCanvas = new Canvas(body);
       sCanvas.drawRect(bounds, paint);
       return body;
   }

   /**
    * Both avatars are squared and cut into circles, placed in the left and right halves of a
    * canvas twice as wide as it is high.
    */
   public static Bitmap composeWideCoupleAvatar(Context cxt, Bitmap a1, Bitmap a2)
   {
       Bitmap heart = DisplayUtils.decodeResource(cxt, R.mipmap.mw_lover_avatar_heart_heart);
       a1 = cropToRatio(1.0f, a1);
       a2 = cropToRatio(1.0f, a2);
       a1 = circleCrop(a1);
       a2 = circleCrop(a2);
       int half = DisplayUtils.getScreenWidth(cxt) / 2;
       // half * 2 drops an odd screen pixel: a 1081-pixel screen gives half 540 and width 1080.
       int width = half * 2;
       Bitmap output = Bitmap.createBitmap(width,half,Bitmap.Config.ARGB_8888);
       Canvas canvas = new Canvas(output);
       Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
       canvas.drawBitmap(a1,null,new RectF(0,0,half,half),paint);
       canvas.drawBitmap(a2,null,new RectF(half,0,width,half),paint);
       // The heart is 0.4 × half wide, its height keeps the image's aspect ratio, and it is
       // centered on the seam at 0.2 × half from the top; with half 540 and a square heart that is
       // 432,0 to 648,216.
       int fh = (int)(half*0.4f);
       int fw = (int)(fh/((float) heart.getWidth()/heart.getHeight()));
       canvas.drawBitmap(heart,null,new RectF(half-fh/2,half/2-fw/2-0.3f*half,half+fh/2,half/2+fw/2-0.3f*half),paint);
       return output;
   }

    /**
     * Places the first circle at the top left and the second lower down and shifted right so they
     * overlap, with the heart stretched to fill the top-right square.
     */
    public static Bitmap composeTallCoupleAvatar(Context cxt, Bitmap a1, Bitmap a2)
    {
        Bitmap heart = DisplayUtils.decodeResource(cxt, R.mipmap.mw_lover_avatar_heart_heart);
        a1 = cropToRatio(1.0f, a1);
        a2 = cropToRatio(1.0f, a2);
        a1 = circleCrop(a1);
        a2 = circleCrop(a2);
        // The screen width is halved by integer division before becoming a float; with 1080 this
        // gives w = 540 and an output of 1080×972.
        float width = DisplayUtils.getScreenWidth(cxt) / 2;
        int output_width = (int)(2*width);
        int output_height = (int)(1.8f*width);
        Bitmap output = Bitmap.createBitmap(output_width,output_height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(a1,null,new RectF(0,0,width,width),paint);
        // The second circle spans x from w/2 to 1.5w and y from 0.8w to 1.8w, so it overlaps the
        // first by 0.2w vertically; with w = 540 that is 270 to 810 across and 432 to 972 down.
        canvas.drawBitmap(a2,null,new RectF((int) width/2,0.8f*width,1.5f*width,1.8f*width),paint);
        canvas.drawBitmap(heart,null,new RectF(width,0,output_width,width),paint);
        return output;
    }

    /**
     * Places one circle at the top left and the other at the bottom right of a square canvas, and
     * puts a heart centered where they touch.
     */
    public static Bitmap composeSquareCoupleAvatar(Context cxt, Bitmap a1, Bitmap a2)
    {
        Bitmap heart = DisplayUtils.decodeResource(cxt, R.mipmap.mw_lover_avatar_heart_heart);
        a1 = cropToRatio(1.0f, a1);
        a2 = cropToRatio(1.0f, a2);
        a1 = circleCrop(a1);
        a2 = circleCrop(a2);
        float width = DisplayUtils.getScreenWidth(cxt) / 2;
        int output_width = (int)(2*width);
        int output_height = (int)(2*width);
        Bitmap output = Bitmap.createBitmap(output_width,output_height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(a1,null,new RectF(0,0,width,width),paint);
        canvas.drawBitmap(a2,null,new RectF(width,width,2*width,2*width),paint);
        int fh = (int)(width*0.4f);
        int fw = (int)(fh/((float) heart.getWidth()/heart.getHeight()));
        // The heart is 0.4 × w wide with its height kept to the image's aspect ratio, centered on
        // the point (w, w).
        canvas.drawBitmap(heart,null,new RectF(width-fh/2,width-fw/2,width+fh/2,width+fw/2),paint);
        return output;
    }

    /**
     * Splits on '#' and sizes the array as pieces minus one, which matches input that starts with
     * '#'; "#AABBCC#112233" splits into "", "AABBCC" and "112233" and gives two colors.
     */
    public static int[] parseColors(String color_array)
    {
      int[] colorArray = null;
      try {
          String scolorArray[] = color_array.split("#");
          colorArray = new int[scolorArray.length-1];
          int eFC = 0;
          for (int i = 0; i < scolorArray.length; i++) {
              if (!TextUtils.isEmpty(scolorArray[i])) {
                  // Empty pieces are skipped and the write index moves only when a color is
                  // stored; an exception from a bad piece is swallowed and the array is returned
                  // as far as it got.
                  colorArray[eFC++] = Color.parseColor("#" + scolorArray[i]);
              }
          }
      }catch (Exception e){

      }
      return colorArray;
   }

   /**
    * Returns two bitmaps in a fixed order: index 0 is the user's text at 40dp, index 1 the day
    * count at 20dp, both in the preview's font color.
    */
   public static Bitmap[] renderPreviewTexts(WidgetPreview preview,Context cxt)
   {
       Bitmap[] wBs = new Bitmap[2];
       Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
       paint.setColor(preview.fontColor);
       Typeface tF = null;
       if(preview.typefacePath != null)
       {
           // Typeface files are looked up in the app's typeface folder under the hash of their
           // path; if the file is absent or none is set, a bold form of the paint's current
           // typeface is used.
           File f = new File(MyLocalApp.typefaceDir, HashUtils.hash(preview.typefacePath));
           if(f.exists())
           {
               tF = Typeface.createFromFile(f);
           }
       }
       if(tF == null )
       {
           tF = Typeface.create(paint.getTypeface(),Typeface.BOLD);
       }
       paint.setTypeface(tF);
       paint.setTextSize(DisplayUtils.dp2px(cxt,40));
       wBs[0] = renderTextBitmap(paint,preview.inputText);
       paint.setTextSize(DisplayUtils.dp2px(cxt,20));
       Calendar now = Calendar.getInstance();
       Calendar lastDate = Calendar.getInstance();
       lastDate.setTimeInMillis(preview.countDownTime);
       // The day count between now and the stored countdown time is shown as digits followed by
       // "天", or as "今天" (today) when it is 0.
       int days = LunarCalendar.daysBetween(now, lastDate);
       wBs[1] = renderTextBitmap(paint,(days == 0?"今":days+"")+"天");
       return wBs;
   }

    /**
     * Picks a mask width of 1080 for pictures wider than 0.85 width-to-height and 540 otherwise,
     * gives it the source's ratio, and rounds its corners by radius.
     */
    public static Bitmap roundedScaledBitmap(Bitmap source, int radius)
    {
        float rate = ((float)source.getWidth()/source.getHeight());
        int width;
        float height;
        if(rate > 0.85f)
        {
            width = 1080;
            height = width;
        }
        else
        {
            width = 540;
            height = width;
        }
        // Height is width divided by the ratio; an 800×600 source has rate about 1.333, so the
        // mask is 1080×810.
        Bitmap output = Bitmap.createBitmap(width,(int)(height/rate),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        //创建图形
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(0, 0, output.getWidth(), output.getHeight()), radius, radius, paint);
        // The source is then fitted into the rounded mask, so the corners outside the radius come
        // out transparent.
        return maskToShape(source,output);

    }
}
