/*
 * Lazily created singleton that turns resource names into textures, regions and drawables and owns
 * what must be disposed. Every file lookup, whether direct through getFile or by the AssetManager
 * through the custom resolver, goes through findFile, which tries internal, then external, then a
 * local path under resourceDir. findRegion searches the registered atlases before falling back to
 * a standalone texture, and caches the result per name; getRegion and getDrawable both build on
 * it. disposeAll releases owned and named disposables, the white texture and the AssetManager,
 * then drops the instance so the next static call starts a fresh cache.
 */
package per.sunmes.lesrb.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import per.sunmes.lesrb.util.GameContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AssetCache {

    private static AssetCache instance;

    /**
     * Folder prefixed to the path in the last findFile attempt, so "ui/a.png" becomes
     * "resource/ui/a.png".
     */
    private static String resourceDir = "resource";

    /**
     * These three static flags switch the internal, external and local attempts of findFile on or
     * off, so they apply to direct lookups and to the resolver alike.
     */
    private static boolean useInternal = true;

    private static boolean useExternal = true;

    private static boolean useLocal = true;

    private static AssetCache getInstance() {
        if (instance == null) {
            instance = new AssetCache();
        }
        return instance;
    }

    /**
     * Disposes in a fixed order: cached regions own nothing and are only cleared, then come
     * registered disposables, named ones (null values skipped), the white texture and finally the
     * AssetManager, which unloads every asset it loaded, including the atlases and textures behind
     * cached regions.
     */
    public static void disposeAll() {
        if (instance != null) {
            AssetCache c = instance;
            // clear cached regions
            c.regions.clear();
            c.atlasPaths.clear();
            // dispose added resources.
            for (Disposable d : c.ownedDisposables) {
                d.dispose();
            }
            c.ownedDisposables.clear();
            // dispose named disposable.
            for (Map.Entry<String, Disposable> p : c.namedDisposables.entrySet()) {
                if (p.getValue() != null)
                p.getValue().dispose();
            }
            c.namedDisposables.clear();
            // dispose texture
            if (c.whiteTexture != null) {
                c.whiteTexture.dispose();
                c.whiteTexture = null;
            }
            // dispose asset manager
            if (c.assets != null) {
                c.assets.dispose();
                c.assets = null;
            }
            instance = null;
            instance = null;
        }
    }

    /**
     * getInstance is called only to make sure the cache exists; findFile is static and may return
     * a handle that does not exist, or null when every lookup flag is off.
     */
    public static FileHandle getFile(String path) {
        getInstance();
        return findFile(path);
    }

    public static AssetManager getAssetManager() {
        return getInstance().assets;
    }

    public static FileHandleResolver getResolver() {
        return getInstance().resolver;
    }

    /**
     * Objects added here are disposed by disposeAll, and the same object is kept only once.
     */
    public static void addDisposable(Disposable disposable) {
        AssetCache c = getInstance();
        Set<Disposable> ds = c.ownedDisposables;
        if (!ds.contains(disposable)) {
            ds.add(disposable);
        }
    }

    /**
     * Names are unique: a second put under a used name throws instead of replacing, so an earlier
     * object is not lost without disposal. A null value is accepted and skipped at disposal.
     */
    public static void putDisposable(String name, Disposable disposable) throws RuntimeException {
        AssetCache cache = getInstance();
        Map<String, Disposable> ds = cache.namedDisposables;
        if (ds.containsKey(name)) {
            throw new RuntimeException("A Disposable cache already used name :" + name);
        }
        ds.put(name, disposable);
    }

    public static Disposable getDisposable(String name) {
        return getInstance().namedDisposables.get(name);
    }

    public static Texture getWhiteTexture() {
        return getInstance().createWhiteTexture();
    }
    /**
     * Each call returns a new TextureRegion copied from the cached one, so callers may flip or
     * adjust it without changing the cache.
     */
    public static TextureRegion getRegion(String name) {
        return getInstance().findRegion(name);
    }
    /**
     * Drawables are cached per name apart from regions, so all callers asking for the same name
     * share one drawable wrapping one region copy.
     */
    public static Drawable getDrawable(String name) {
        AssetCache c = getInstance();
        Drawable drawable = c.drawables.get(name);
        if (drawable == null) {
            drawable = new TextureRegionDrawable(c.findRegion(name));
            c.drawables.put(name, drawable);
        }
        return drawable;
    }

    public static Drawable getWhiteDrawable() {
        AssetCache c = getInstance();
        if (c.whiteDrawable == null) {
            c.whiteDrawable = new TextureRegionDrawable(new TextureRegion(c.createWhiteTexture()));
        }
        return c.whiteDrawable;
    }

    /**
     * An atlas already held by the AssetManager is only registered, and only once. Otherwise the
     * path is registered and queued without waiting; findRegion completes any queued atlas
     * synchronously the first time it searches.
     */
    public static void loadAtlas(String atlasPath) {
        AssetCache c = getInstance();
        if (c.assets.isLoaded(atlasPath, TextureAtlas.class)) {
            if (!c.atlasPaths.contains(atlasPath, false))
                c.atlasPaths.add(atlasPath);
        } else {
            // sync called by AssetCache
            c.atlasPaths.add(atlasPath);
            c.assets.load(atlasPath, TextureAtlas.class);
        }
    }

    /**
     * map of all object need to dispose.
     */
    private Map<String, Disposable> namedDisposables = new HashMap<>();

    private Set<Disposable> ownedDisposables = new HashSet<>();

    /**
     * cached regions(not only in atlas )
     */
    private Map<String, TextureRegion> regions = new HashMap<>();

    /**
     * catched drawables
     */
    private Map<String, Drawable> drawables = new HashMap<>();

    /**
     * atlas files
     */
    private Array<String> atlasPaths = new Array<>();

    private Texture whiteTexture;

    private Drawable whiteDrawable;

    private AssetCache() {
        resolver = new FileHandleResolver() {
            @Override
            public final FileHandle resolve(String path) {
                return findFile(path);
            }
        };
        assets = new AssetManager(resolver);
    }

    private FileHandleResolver resolver;
    private AssetManager assets;

    /**
     * Lookup order for a name not yet cached: each registered atlas in registration order with the
     * exact name, then without its last extension ("ui/ok.png" tries "ui/ok"), then a standalone
     * Texture through the AssetManager. The first hit is cached and a copy is returned.
     */
    private TextureRegion findRegion (String resPath) {
        // Load the required img and put to regionsCaches
        if (!regions.containsKey(resPath)) {
            TextureRegion region = null;
            // try search in all registered atlas
            if (atlasPaths.size > 0) {
                for (String aPath : atlasPaths) {
                    // Forces an atlas that is still queued to finish now, because the region is
                    // needed immediately.
                    if (!assets.isLoaded(aPath, TextureAtlas.class)) {
                        assets.load(aPath, TextureAtlas.class);
                        assets.finishLoadingAsset(aPath);
                    }
                    TextureAtlas atlas = assets.get(aPath, TextureAtlas.class);
                    if (atlas != null) {
                        region = atlas.findRegion(resPath);
                        int dot = resPath.lastIndexOf('.');
                        if (region == null && dot >= 0) { // deny extension
                            region = atlas.findRegion(resPath.substring(0, dot));
                        }
                        if (region != null)
                            break;
                    }
                }
            }
            // not found in atlas,  find for raw texture.
            Texture texture;
            if (region == null) {
                if (assets.isLoaded(resPath, Texture.class)) {
                    texture = assets.get(resPath, Texture.class);
                } else {
                    FileHandle file = findFile(resPath);
                    // A missing file does not throw: the white texture stands in, and because that
                    // region is cached under this name, later calls keep getting white until
                    // disposeAll.
                    if (!file.exists()) {
                        GameContext.mode.log("No texture named [" + resPath + "] found!");
                        // A missing file falls back to the white texture, created on first use.
                        texture = createWhiteTexture();
                    } else {
                        assets.load(resPath, Texture.class);
                        assets.finishLoadingAsset(resPath);
                        texture = assets.get(resPath, Texture.class);
                    }
                }
                region = new TextureRegion(texture);
            }
            regions.put(resPath, region);
            return new TextureRegion(region);
        } else {
            TextureRegion r = regions.get(resPath);
            return new TextureRegion(r);
        }
    }

    private Texture createWhiteTexture() {
        if (whiteTexture == null) {
            // An 8x8 RGBA8888 pixmap filled white; its pixels are uploaded when the Texture is
            // built, so the pixmap is disposed at once.
            Pixmap pm = new com.badlogic.gdx.graphics.Pixmap(8, 8, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
            pm.setColor(Color.WHITE);
            pm.fill();
            whiteTexture = new Texture(pm);
            pm.dispose();
        }
        return whiteTexture;
    }

    /**
     * Returns the first handle that exists. When none does, the handle from the last enabled
     * attempt is returned so callers can test exists(); with every flag off the result is null.
     */
    private static FileHandle findFile(String path) {
        FileHandle f = null;
        if (useInternal) {
            f = Gdx.files.internal(path);
            if (f.exists())
                return f;
        }
        if (useExternal) {
            f = Gdx.files.external(path);
            if (f.exists())
                return f;
        }
        if (useLocal) {
            f = new FileHandle(resourceDir + "/" + path);
            if (f.exists()) {
                return f;
            }
        }
        return f;
    }
}
