/*
 * Tile-map image resolver that answers every image name with the same 1000-by-1000 region of the
 * shared white texture, created once in the constructor.
 */
package com.evvebex.g.cf.game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.ImageResolver;
import per.sunmes.lesrb.core.AssetCache;

final class WhiteRegionResolver implements ImageResolver {
   private TextureRegion region;

   WhiteRegionResolver(BoardScreen board) {
      this.region = new TextureRegion(AssetCache.getWhiteTexture(), 1000, 1000);
   }

   @Override
   public final TextureRegion getImage(String name) {
      return this.region;
   }
}
