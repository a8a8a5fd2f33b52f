/*
 * Builds and lays out scene2d actors against the shared GameContext stage. It sizes and centers
 * actors and wraps actions in throwaway actors. It fetches images and drawables from AssetCache
 * with the shared texture filter, cuts a strip animation from one region, and renders a BitmapFont
 * at run time from a list of glyph regions. textureFilter is applied to a texture each time a
 * region or drawable is fetched from it, so a change reaches every region sharing that texture.
 */
package per.sunmes.lesrb.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.actor.FrameAnimActor;
import per.sunmes.lesrb.core.AssetCache;

public final class ViewHelper {


	
	static public Texture.TextureFilter textureFilter = Texture.TextureFilter.Nearest;
	
	public static void fitToStage(Actor actor) {
		actor.setSize(GameContext.stage.getWidth() , GameContext.stage.getHeight());
	}
	
	/**
	 * This uses the target's position, so both actors are expected to share a parent;
	 * setPositionCentered ignores that position and centers self inside the target's own bounds.
	 */
	public static void alignCenterTo(Actor self, Actor targetActor) {
		self.setPosition(targetActor.getX() + (targetActor.getWidth() / 2) , 
				targetActor.getY() + (targetActor.getHeight() / 2), Align.center);
	}
	
	public static void setPositionCentered(Actor self, Actor targetActor) {
		self.setPosition(targetActor.getWidth() / 2, targetActor.getHeight() / 2, Align.center);
	}
	
	public static void disableTouch(Actor self) {
		self.setTouchable(Touchable.disabled);
	}
	
	/**
	 * The returned actor does nothing until it is added to a stage or group; it then runs the
	 * action and removes itself.
	 */
	public static Actor runThenRemove(CallAction action) {
		Actor result = new Actor();
		result.addAction(Actions.sequence(action, Actions.removeActor()));
		return result;
	}
	
	public static Actor runAfterDelayThenRemove(float delay, CallAction action) {
		Actor result = new Actor();
		result.addAction(Actions.sequence(Actions.delay(delay), action, Actions.removeActor()));
		return result;
	}
	
	public static Group createUntransformedGroup() {
		Group group = new Group();
		// Without transform the children are drawn without the group's scale or rotation, which
		// spares a batch flush.
		group.setTransform(false);
		return group;
	}

	public static BitmapFont buildFont(String text, 
										Array<TextureRegion> glyphRegions) {
		// The buffer is as wide as the sum of glyph widths plus 4 padding after each, and as high
		// as the tallest glyph: widths 10 and 12 at height 16 give 30 by 16, rounded up to a 32 by
		// 16 buffer. glyphRegions needs at least one entry per character of text.
		int fontWidth = 0;
		int fontHeight = 0;
		float PADDING = 4.0f;
		for (int i = 0; i < text.length(); ++i) {
			TextureRegion region = glyphRegions.get(i);
			fontHeight = fontHeight < region.getRegionHeight() ? 
						region.getRegionHeight() : fontHeight;
			fontWidth += (region.getRegionWidth() + PADDING);
		}
		
		FrameBuffer fboFont = new FrameBuffer(
				Pixmap.Format.RGBA8888, 
				MathUtils.nextPowerOfTwo(fontWidth), 
				MathUtils.nextPowerOfTwo(fontHeight), 
				false);
		
		OrthographicCamera camera = new OrthographicCamera(fboFont.getWidth(),
				fboFont.getHeight());
		camera.translate(fboFont.getWidth() / 2, fboFont.getHeight() / 2);
		
		SpriteBatch batch = new SpriteBatch();
		fboFont.getColorBufferTexture().setFilter(textureFilter, textureFilter);
		
		fboFont.begin();
		{
			Gdx.gl.glClearColor(0, 0, 0, 0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			camera.update();
			batch.setProjectionMatrix(camera.combined);
			
			int inx = 0;
			batch.begin();
			{
				for (int i = 0; i < glyphRegions.size; ++i) {
					TextureRegion region = glyphRegions.get(i);
					// Drawing with a negative height from y = height flips each glyph vertically,
					// because a frame buffer's texture comes out upside down; each glyph ends up
					// at the top edge of the texture, matching srcY 0 below.
					batch.draw(region, inx, region.getRegionHeight(), 
								region.getRegionWidth(), -region.getRegionHeight());
					inx += (region.getRegionWidth() + PADDING);
				}
			}
			batch.end();
		}
		fboFont.end();
		
		batch.dispose();
		
		// Ending the frame buffer leaves the GL viewport covering the whole back buffer, so the
		// stage's viewport is applied again before the stage draws.
		GameContext.stage.getViewport().apply();
		
		BitmapFontData bitmapFontData = new BitmapFontData();
		bitmapFontData.setLineHeight(fontHeight);
		bitmapFontData.capHeight = fontHeight;
		bitmapFontData.xHeight = fontHeight;
		
		int inx = 0;
		for (int i = 0; i < text.length(); ++i) {
			int letterWidth = glyphRegions.get(i).getRegionWidth();
			Glyph g = new Glyph();
			g.id = text.charAt(i);
			g.srcX = inx;
			g.srcY = 0;
			g.yoffset = -glyphRegions.get(i).getRegionHeight();
			g.xadvance = letterWidth;
			g.width = letterWidth;
			g.height = glyphRegions.get(i).getRegionHeight();
			bitmapFontData.setGlyph((char) g.id, g);
			// The advance matches the one used when drawing, so srcX lands on the same glyph; the
			// padding stays in the texture but not in xadvance, so text is set without gaps.
			inx += (letterWidth + PADDING);
		}
		
		TextureRegion region = new TextureRegion(
				fboFont.getColorBufferTexture(), 
				0, 0, 
				fboFont.getWidth(), 
				fboFont.getHeight());
		BitmapFont bitmapFont = new BitmapFont(bitmapFontData, region, false);
		// The frame buffer backs the font's texture, so it is handed to AssetCache for later
		// disposal, while the scratch SpriteBatch was disposed at once.
		AssetCache.addDisposable(fboFont);
		
		return bitmapFont;
	}
	
	public static TextureRegion loadRegion (String regionName) {
		Texture.TextureFilter filter = ViewHelper.textureFilter;
    	TextureRegion region = AssetCache.getRegion(regionName);
    	// A null filter leaves the texture as it is; otherwise the filter is set only when it
    	// differs, which also affects every other region on that texture.
    	if (filter != null) {
    		Texture texture = region.getTexture();
    		if (texture.getMagFilter() != filter || texture.getMinFilter() != filter) {
    			texture.setFilter(filter, filter);
    		}
    	}
    	return region;
    }
	
	public static Image createImage(String resourceName) {
		return new Image(createDrawable(resourceName));
	}

	public static Drawable createDrawable(String resourceName) {
		TextureRegionDrawable result = (TextureRegionDrawable) AssetCache.getDrawable(resourceName);
		Texture texture = result.getRegion().getTexture();
		if (texture.getMagFilter() != ViewHelper.textureFilter || texture.getMinFilter() != ViewHelper.textureFilter) {
			texture.setFilter(ViewHelper.textureFilter, ViewHelper.textureFilter);
		}
		return result;
	}
	
	public static Image createStageImage() {
		Image result;
		result = new Image(AssetCache.getWhiteDrawable());
		result.setSize(GameContext.stage.getWidth(), GameContext.stage.getHeight());
		return result;
	}
	
	public static void fillScreen(Image image) {
		// Scaling.fill keeps the drawable's aspect ratio while covering the whole stage and lets
		// one side overflow; the centered origin makes later scaling and rotation act about the
		// middle.
		image.setScaling(Scaling.fill);
		image.setOrigin(Align.center);
		image.setSize(GameContext.stage.getWidth(), GameContext.stage.getHeight());
	}
	

    public static Image createDimImage() {
    	Image result = createStageImage();
		// Tinting the white drawable black at 0.6 alpha gives a translucent overlay that darkens
		// whatever lies beneath it.
		result.setColor(0, 0, 0, 0.6f);
		return result;
	}
    


    public static FrameAnimActor createAnimation(String resourceName, int cols, int count, float frameDuration) {
    	TextureRegion region = ViewHelper.loadRegion(resourceName);
    	Array<TextureRegion> frames = new Array<TextureRegion>();
    	int current = 0;
    	// Frames are cut left to right from a single row, each as wide as the region's width
    	// divided by cols and as tall as the region: a 128-wide region with cols 4 gives 32-wide
    	// frames. Cutting stops once the counter passes count.
    	for (int row = 0; row <= 0; row++) {
    		for (int col = 0; col < cols; col++) {
    			if (current < 0) {
    				current++;
    				continue;
    			}
    			if (current > count) {
    				break;
    			}
    			int frameWidth = region.getRegionWidth() / cols;
    			int frameHeight = region.getRegionHeight() / 1;
    			
    			TextureRegion frame = new TextureRegion(region.getTexture(), 
    					region.getRegionX() + (frameWidth * col), 
    					region.getRegionY() + (frameHeight * row), 
    					frameWidth, frameHeight);
    			frames.add(frame);
    			current++;
    			
    		}
    	}
    	
    	FrameAnimActor result = new FrameAnimActor();
    	result.setFrames(frames, frameDuration);
    	return result;
    }
}
