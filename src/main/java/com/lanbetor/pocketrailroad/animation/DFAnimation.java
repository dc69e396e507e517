/*
 * Builds a table of GridAnimation objects, keyed by GridAnimationType, from an XML animation file
 * and a texture atlas. The constructor turns each compound_anim element's cells into key frames
 * placed relative to that type's GridAnimationInfo offset. It also builds a horizontally mirrored
 * copy under the type name with LEFT and RIGHT swapped. getAnimation then looks animations up by
 * type and returns null for types never loaded.
 */
package com.lanbetor.pocketrailroad.animation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DFAnimation {

	private final static String TAG = DFAnimation.class.getSimpleName();
	private Map<GridAnimationType, GridAnimation> animations = new HashMap<GridAnimationType, GridAnimation>();
	/**
	 * Caches atlas lookups by sprite name, so each name is searched once, null results included.
	 */
	private Map<String, TextureRegion> cachedTexture = new HashMap<String, TextureRegion>();

	public DFAnimation(String animFile, TextureAtlas atlas, float frameDuration) {

		animations.clear();
		cachedTexture.clear();

		try {
			XmlReader xml = new XmlReader();
			XmlReader.Element animations_element = xml.parse(Gdx.files.internal(animFile));
			Iterator<XmlReader.Element> animation_iterator = animations_element.getChildrenByName("compound_anim").iterator();
			while (animation_iterator.hasNext()) {
				XmlReader.Element animation_element = animation_iterator.next();

				GridAnimationType type_clockwise, type_anticlockwise;
				try {
					type_clockwise = GridAnimationType.valueOf(animation_element.getAttribute("name").toUpperCase());
					// Swaps LEFT and RIGHT through a placeholder, so LEFT_TURNUP becomes
					// RIGHT_TURNUP and UP_TURNRIGHT_RIGHT becomes UP_TURNLEFT_LEFT; names with
					// neither, like UP_UP, map to themselves.
					type_anticlockwise = GridAnimationType.valueOf(animation_element.getAttribute("name").toUpperCase().replace("LEFT", "TEMP").replace("RIGHT", "LEFT").replace("TEMP", "RIGHT"));
				}
				catch (Exception e) {
					// A missing name, or a name or mirrored name that is not a GridAnimationType,
					// skips the whole element.
					continue;
				}

				GridAnimation animation_clockwise = new GridAnimation(type_clockwise, animation_element.getChildCount());
				GridAnimation animation_anticlockwise = null;

				// generating the mirrored animation
				if (type_clockwise != type_anticlockwise && !animations.containsKey(type_anticlockwise)) {
					animation_anticlockwise = new GridAnimation(type_anticlockwise, animation_element.getChildCount());
				}

				Iterator<XmlReader.Element> cell_iterator = animation_element.getChildrenByName("cell").iterator();

				int i = 0;
				while (cell_iterator.hasNext()) {

					XmlReader.Element cell_element = cell_iterator.next();
					XmlReader.Element spr_element = cell_element.getChild(0);

					String spr_name = spr_element.getAttribute("name").substring(1);
					int spr_x = Integer.parseInt(spr_element.getAttribute("x"));
					int spr_y = Integer.parseInt(spr_element.getAttribute("y"));
					String spr_flipH = spr_element.getAttribute("flipH", "0");

					TextureRegion frame;
					if (cachedTexture.containsKey(spr_name)) {
						frame = cachedTexture.get(spr_name);
					}
					else {
						frame = atlas.findRegion(spr_name);
						cachedTexture.put(spr_name, frame);
					}
					boolean flip = spr_flipH.equals("1");
					Vector2 offset = GridAnimationInfo.getOffset(type_clockwise);

					// With RIGHT_RIGHT's offset (-92, -184) and a sprite at x 10, y 5, the frame
					// lands at (102, -189); the mirror below gets x -92 + 92 - 10 = -10 and the
					// opposite flip.
					animation_clockwise.setKeyFrame(i, frame, spr_x - offset.x, offset.y - spr_y, flip);

					// processing anticlockwise animation:
					if (type_clockwise != type_anticlockwise && !animations.containsKey(type_anticlockwise)) {
						animation_anticlockwise.setKeyFrame(i, frame, offset.x + GridAnimationInfo.gridSize - spr_x, offset.y - spr_y, !flip);
					}
					i++;
				}

				animation_clockwise.generateAnimation(frameDuration);
				animations.put(type_clockwise, animation_clockwise);

				// processing anticlockwise animation:
				if (type_clockwise != type_anticlockwise && !animations.containsKey(type_anticlockwise)) {
					animation_anticlockwise.generateAnimation(frameDuration);
					animations.put(type_anticlockwise, animation_anticlockwise);
				}
			}
		}
		catch (Exception e) {
			// Any other failure, such as a type with no GridAnimationInfo offset (null, so
			// offset.x throws), stops loading; animations stored so far are kept.
			Gdx.app.log(TAG, e.toString());
		}
	}

	public GridAnimation getAnimation(GridAnimationType type) {
		if (!animations.containsKey(type)) {
			Gdx.app.log(TAG, "no type: " + type);
		}
		return animations.get(type);
	}
}
