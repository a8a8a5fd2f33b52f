/*
 * Loads Tiled TMX maps through libGDX's TmxMapLoader, finding files through AssetCache and
 * resolving tileset images with the ImageResolver held by this loader. The no-argument constructor
 * uses TextureResolver, which answers every image name with the same region of AssetCache's white
 * texture; the other constructor takes the resolver from the caller.
 */
package per.sunmes.lesrb.tilemap;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.ImageResolver;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;

import com.badlogic.gdx.utils.GdxRuntimeException;

import per.sunmes.lesrb.core.AssetCache;

/**
 * tiled地图加载器
 */
public final class TilemapLoader extends TmxMapLoader {
    /**
     * 资源解析器
     */
    private ImageResolver resolver;

    /**
     * 默认资源解析器
     *
     * @see TextureResolver
     */
    public TilemapLoader() {
        // The superclass gets AssetCache's file resolver, while image lookups use the separate
        // resolver field passed to loadTiledMap.
        super(AssetCache.getResolver());
        resolver = new TextureResolver();
    }

    /**
     * 设置资源解析器
     */
    public TilemapLoader(ImageResolver imageResolver) {
        super(AssetCache.getResolver());
        this.resolver = imageResolver;
    }

    /**
     * 重写load方法
     */
    @Override
    public final TiledMap load(String file) {
        this.map = null;
        try {
            // The XML root is parsed into the inherited field before loadTiledMap runs with
            // default Parameters; the file is looked up through AssetCache for each step.
            this.root = this.xml.parse(AssetCache.getFile(file));
            this.map = loadTiledMap(AssetCache.getFile(file), new Parameters(), this.resolver);
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
        }
        // On a read or parse failure this returns null, never an earlier load's map.
        return this.map;
    }

    /**
     * tile资源解析器
     */
    public final class TextureResolver implements ImageResolver {
        /**
         * One fixed 2048 by 2048 region is shared by every image name.
         */
        private TextureRegion region = new TextureRegion(AssetCache.getWhiteTexture(), 0, 0, 2048, 2048);

        @Override
        public final TextureRegion getImage(String name) {
            return region;
        }
    }
}
