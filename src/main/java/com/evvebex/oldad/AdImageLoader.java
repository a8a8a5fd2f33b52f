/*
 * Keeps ad images in a hidden folder under local storage, naming each file from its source string
 * and ad type. downloadAd fetches an image on a background thread and copyFromAssets copies a
 * bundled one; each saves an ad index in preferences once the file is written. isCached and
 * getTexture check the shared region map before the disk.
 */
package com.evvebex.oldad;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import per.sunmes.lesrb.core.AssetCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class AdImageLoader
{
  /**
   * Keyed by full cache path rather than by source string, so one source has a separate entry per
   * ad type and per full-ad index.
   */
  public static HashMap<String, TextureRegion> textureCache = new HashMap();
  
  public static String getCachePath(String orign, AdType type)
  {
    String pre = Gdx.files.getLocalStoragePath() + "/.acmegamedata/";
    return pre + getFileName(orign, type);
  }
  
  public static String getFileName(String orign, AdType type) {
    // A null source yields an empty name, so the cache path is just the folder itself.
    String file = "";
    if (orign == null) {
      return file;
    }
    if (type == AdType.bannerAd) {
      // Dots become underscores and a type suffix is added: source a.b as a banner gives
      // a_b_banner.jpg.
      file = orign.replace(".", "_") + "_banner.jpg";
    } else if (type == AdType.nativeAd) {
      file = orign.replace(".", "_") + "_native.jpg";
    } else if (type == AdType.fullAd) {
      // fullAdIndex is read on each call, so changing it points full ads at a different file; with
      // index 1, a.b becomes a_b_full_1.jpg.
      file = orign.replace(".", "_") + "_full_" + AdSettings.fullAdIndex + ".jpg";
    } else {
      file = orign.replace(".", "_") + ".png";
    }
    return file;
  }
  
  public static boolean isCached(String url, AdType type) {
    String path = getCachePath(url, type);
    if (textureCache.containsKey(path))
      return true;
    File file = new File(path);
    return (file.exists()) && (file.length() > 0L);
  }
  
  public static void downloadAd(final String url, final String configKey, final int adIndex, final AdType type) {
    final String path = getCachePath(url, type);
    File file = new File(path);
    // The old file is deleted first, so until the download succeeds isCached is false unless the
    // region map still holds the path.
    if (file.exists())
      file.delete();
    final File afile = file;
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        String downloadUrl = "";
        HttpURLConnection conn = null;
        try {
          downloadUrl = "http://api1.adserver.example/adpics/" + AdImageLoader.getFileName(url, type);
          if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            downloadUrl = downloadUrl.replace("http://", "https://");
            downloadUrl = downloadUrl.replace("adpics", "adiospics");
          }
          conn = (HttpURLConnection)new URL(downloadUrl).openConnection();
          conn.setConnectTimeout(10000);
          conn.setReadTimeout(10000);
          // Only status 200 writes anything; other codes leave no file and the preference
          // unchanged.
          if (conn.getResponseCode() == 200) {
            InputStream in = conn.getInputStream();
            long total = conn.getContentLength();
            Preferences pref = AdConfig.getPreferences();
            
            File file = new File(path);
            // The file was deleted earlier, so this check normally passes; getContentLength is -1
            // when the length is unknown, which never matches.
            if ((!file.exists()) || (file.length() != total)) {
              File parent = file.getParentFile();
              if (!parent.exists())
                parent.mkdirs();
              file.createNewFile();
              FileOutputStream f = new FileOutputStream(path);
              try
              {
                byte[] data = AdImageLoader.readStream(in);
                f.write(data);
                f.flush();
                f.close();
                // The ad index is saved under configKey only after the file is fully written.
                pref.putInteger(configKey, adIndex);
                pref.flush();
              } catch (Exception ex) {
                f.close();
                // A failed write removes the partial file so it is not later read as a cached
                // image.
                file.delete();
                Gdx.app.error("AdImageLoader", "save fail " + path, ex);
              }
            }
          }
        }
        catch (Exception ex)
        {
          afile.delete();
          Gdx.app.error("AdImageLoader", "down fail " + downloadUrl + ex.getMessage(), ex);
        }
        finally
        {
          try
          {
            // Errors while closing are swallowed, so the thread ends quietly even if cleanup
            // fails.
            if ((conn != null) && (conn.getInputStream() != null)) {
              conn.getInputStream().close();
            }
          }
          catch (Exception i) {}
        }
      }
    }).start();
  }
  
  private static byte[] readStream(InputStream inStream) throws Exception
  {
    ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len = 0;
    while ((len = inStream.read(buffer)) != -1)
      outSteam.write(buffer, 0, len);
    outSteam.close();
    return outSteam.toByteArray();
  }
  
  public static TextureRegion getTexture(String key, AdType type) {
    String sysPath = getCachePath(key, type);
    try {
      // Lookup order is the region map, then AssetCache, then the file on disk; a missing file
      // returns null and nothing is cached.
      if (textureCache.containsKey(sysPath)) {
        return textureCache.get(sysPath);
      }
      Texture texture = (Texture)AssetCache.getDisposable(sysPath);
      if (texture == null) {
        if (!Gdx.files.absolute(sysPath).exists()) {
          return null;
        }
        
        texture = new Texture(Gdx.files.absolute(sysPath));
        AssetCache.putDisposable(sysPath, texture);
      }
      
      TextureRegion region = new TextureRegion(texture);
      // A region on the shared white texture is treated as no image and is not stored in the map.
      if (region.getTexture() == AssetCache.getWhiteTexture()) {
        return null;
      }
      textureCache.put(sysPath, region);
      return region;
    }
    catch (Throwable e) {
      Gdx.app.error("AdImageLoader", "getTextureFromAsset error " + sysPath, e);
    }
    return null;
  }
  

  /**
   * Copies the bundled adimages file into the cache path when the cached copy is missing or its
   * size differs, then saves adIndex under configKey; a missing asset does nothing.
   */
  public static void copyFromAssets(String url, String configKey, int adIndex, AdType type)
  {
    Preferences pref = AdConfig.getPreferences();
    try {
      String assetspath = "adimages/" + getFileName(url, type);
      FileHandle fh = AssetCache.getFile(assetspath);
      if (fh.exists()) {
        File f = new File(getCachePath(url, type));
        if ((!f.exists()) || (f.length() != fh.length())) {
          File dir = f.getParentFile();
          if (!dir.exists()) {
            dir.mkdirs();
          }
          
          f.createNewFile();
          FileHandle local = new FileHandle(f);
          fh.copyTo(local);
          
          pref.putInteger(configKey, adIndex);
          pref.flush();
        }
      }
    } catch (Exception e) {
      Gdx.app.error("AdImageLoader", "copyAdImg error " + url + " " + type, e);
    }
  }
}
