/*
 * Draws texture regions tinted by a color whose alpha is multiplied by the parent alpha, and puts
 * the batch's previous color back after each draw. The actor-based variants take position, origin,
 * scale and rotation from an actor, and drawPercentage builds on drawClipped to show only the
 * lower part of a region, as a fill bar would.
 */
package per.sunmes.lesrb.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public final class DrawUtil {
	/**
	 * Shared scratch colors, so these methods must run on one thread and must not nest.
	 */
	private static final Color tempColor = new Color();
	/** The batch's color before the draw; Batch.getColor returns the batch's own object. */
	private static final Color batchColor = new Color();
	
	public static void drawColoredRegion(Batch batch, float parentAlpha, TextureRegion region, Color color, 
			float x, float y, float originX, float originY, float width, 
			float height, float scaleX, float scaleY, float rotation) {
		// The batch's values are copied here and restored by setColor once the draw is done.
		batchColor.set(batch.getColor());
		tempColor.set(color.r, color.g, color.b, color.a * parentAlpha);
		batch.setColor(tempColor);
		batch.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		batch.setColor(batchColor);
	}
	
	public static void drawRegionAtActor(Batch batch, float parentAlpha, TextureRegion region, Actor parent) {
		batchColor.set(batch.getColor());
		tempColor.set(parent.getColor().r, parent.getColor().g, parent.getColor().b, parent.getColor().a * parentAlpha);
		batch.setColor(tempColor);
		batch.draw(region, parent.getX(), parent.getY(), parent.getOriginX(), parent.getOriginY(), parent.getWidth(), 
				parent.getHeight(), parent.getScaleX(), parent.getScaleY(), parent.getRotation());
		batch.setColor(batchColor);
	}
	
	public static void drawClipped(Batch batch, float parentAlpha, TextureRegion region, Actor self,
			float baseX, float baseY, float baseWidth, float baseHeight, int clipX, int clipY, int clipWidth, int clipHeight) {
		batchColor.set(batch.getColor());
		tempColor.set(self.getColor().r, self.getColor().g, self.getColor().b, self.getColor().a * parentAlpha);
		batch.setColor(tempColor);
		// This overload takes texel coordinates on the whole texture, so the clip rectangle must
		// be given in texture space and not relative to the region.
		batch.draw(region.getTexture(), baseX, baseY, self.getOriginX(), self.getOriginY(),
				baseWidth, baseHeight, self.getScaleX(), self.getScaleY(), self.getRotation(), clipX, clipY,
                clipWidth, clipHeight, false, false);
		batch.setColor(batchColor);
	}
	
	public static void drawPercentage(Batch batch, float parentAlpha, TextureRegion region, 
			Actor self, float baseX, float baseY, float baseWidth, float baseHeight, float healthPercentage) {
		// For 0.25 of a 64-texel-high region, srcY = regionY + 48 and srcHeight = 16, so the top
		// rows are skipped and the bottom quarter is drawn at a quarter of baseHeight from baseY,
		// filling upward.
		drawClipped(batch, parentAlpha, region, self, baseX, baseY, baseWidth, baseHeight * healthPercentage, 
				region.getRegionX(), region.getRegionY() + (int) (region.getRegionHeight() * (1.0f - healthPercentage)), 
				region.getRegionWidth(), (int) (region.getRegionHeight() * healthPercentage));
	}
}
