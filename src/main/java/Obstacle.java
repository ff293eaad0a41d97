/*
 * Represents one track object that initialize places at a world x and one of three rows, with a
 * kind index that picks its image from paths and sets how it is animated, drawn and hit-tested.
 * initImages loads the sprite and measures it. It also resets frame to 1 and sets active, false
 * only for kind 11, and derives posY from the row, or uses a fixed value for kinds 7, 13 and 14.
 * draw subtracts cameraX to get screen x, skips objects more than 128 to the right, and shows one
 * horizontal strip frame through a clip; some kinds advance frame on every draw. checkCollision
 * and wouldCollide compare a point's x and lane against posX and a span that depends on kind, and
 * a checkCollision hit also calls the static Gunman.resetOffset.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Obstacle {

	/**
	 * Must run before draw or the hit tests, since width, height, frame, active and posY all come
	 * from initImages using kind and row. effectStep restarts at 0 so the kind-13 effect replays
	 * from its first phase.
	 */
	public void initialize(int posX, int row, int kind) {
		this.posX = posX;
		this.row = row;
		this.kind = kind;
		effectStep = 0;
		initImages();
		// dimensions are measured now; the image itself is reloaded on first draw
		sprite = null;
	}

	/**
	 * Adds speed as given, so a negative value moves the obstacle left in world x.
	 */
	public void shiftX(int speed) {
		posX += speed;
	}

	/**
	 * posY grows downward, so moving up subtracts.
	 */
	public void moveUp(int speed) {
		posY -= speed;
	}

	public void moveDown(int speed) {
		posY += speed;
	}

	public int getWidth() {
		return width;
	}

	public int getFrame() {
		return frame;
	}

	/**
	 * The value is not range-checked; draw uses it directly as the 1-based strip index, and for
	 * kind 1 checkCollision treats any value other than 1 as no hit.
	 */
	public void setFrame(int value) {
		frame = value;
	}

	/**
	 * Inactive obstacles are not drawn, and both hit tests return false for them.
	 */
	public void setActive(boolean state) {
		active = state;
	}

	/**
	 * Returns true when the obstacle was drawn, and false when it is inactive or its screen x is
	 * past 128. A null sprite, as initialize leaves it, makes the first draw call initImages. That
	 * call resets frame to 1 and active, so a setFrame or setActive made between initialize and
	 * the first draw is overwritten.
	 */
	public boolean draw(Graphics graphics, int cameraX) {
		if (sprite == null) {
			initImages();
		}
		if (!active) {
			return false;
		}
		// Screen x is posX - cameraX, and only the right side is tested here.
		if (posX - cameraX <= 128) {
			int clipWidth;
			int spriteOffset;
			// Each case sets the clip width of one frame and shifts the image left so that frame n
			// falls inside the clip. For example, width 60 with two frames and frame 2 gives
			// clipWidth 30 and spriteOffset screenX - 30.
			switch (kind) {
			case 0:
				clipWidth = width / 2;
				spriteOffset = posX - cameraX - width / 2 * (frame - 1);
				// Kind 0 toggles between frames 1 and 2 on every draw, so its animation rate
				// follows the draw rate.
				if (frame == 1) {
					frame = 2;
				} else {
					frame = 1;
				}
				break;
			case 5:
				clipWidth = width / 3;
				spriteOffset = posX - cameraX - width / 3 * (frame - 1);
				break;
			case 6:
				clipWidth = width / 4;
				spriteOffset = posX - cameraX - width / 4 * (frame - 1);
				break;
			case 8:
				clipWidth = width;
				spriteOffset = posX - cameraX - width / 4 * (frame - 1);
				break;
			case 12:
				clipWidth = width / 3;
				spriteOffset = posX - cameraX - width / 3 * (frame - 1);
				// Kind 12 cycles 1, 2, 3, 1; this draw uses the frame read before the change.
				if (frame == 3) {
					frame = 1;
				} else {
					frame++;
				}
				break;
			case 11:
				clipWidth = width / 4;
				spriteOffset = posX - cameraX - width / 4 * (frame - 1);
				// Kind 11 cycles through four frames the same way.
				if (frame == 4) {
					frame = 1;
				} else {
					frame++;
				}
				break;
			// Kind 1 has a five-frame strip, but draw never advances it; only setFrame changes its
			// frame.
			case 1:
				clipWidth = width / 5;
				spriteOffset = posX - cameraX - width / 5 * (frame - 1);
				break;
			case 10:
				clipWidth = width / 4;
				spriteOffset = posX - cameraX - width / 4 * (frame - 1);
				break;
			case 2:
			case 3:
			case 4:
			case 7:
			default:
				clipWidth = width;
				spriteOffset = posX - cameraX;
				break;
			}
			if (kind == 12) {
				posY = 98 - height / 2;
				graphics.setClip(posX - cameraX, posY, clipWidth, height);
				graphics.drawImage(sprite, spriteOffset, posY, Graphics.TOP | Graphics.LEFT);
				posY = 124 - height / 2;
				graphics.setClip(posX - cameraX, posY, clipWidth, height);
				graphics.drawImage(sprite, spriteOffset, posY, Graphics.TOP | Graphics.LEFT);
				posY = 154 - height / 2;
				graphics.setClip(posX - cameraX, posY, clipWidth, height);
				graphics.drawImage(sprite, spriteOffset, posY, Graphics.TOP | Graphics.LEFT);
			} else {
				// For kind 10, frame 2 and above first draw one frame of a separate three-frame
				// overlay at posY, loaded once on first need. Frame 2 shows overlay frame 1 and
				// frame 3 shows overlay frame 2.
				if (kind == 10 && frame != 1) {
					if (overlayImage == null) {
						try {
							overlayImage = Image.createImage("/o/2");
						} catch (Exception ex) {
						}
					}
					int overlayOffset = posX - cameraX - overlayImage.getWidth() / 3 * (frame - 2);
					graphics.setClip(posX - cameraX, posY, overlayImage.getWidth() / 3, overlayImage.getHeight());
					graphics.drawImage(overlayImage, overlayOffset, posY, Graphics.TOP | Graphics.LEFT);
				}
				// The main sprite sits 20 pixels below posY; kind 3 is also moved 5 pixels right,
				// with clip and image shifted together so the same frame shows.
				if (kind == 3) {
					graphics.setClip(posX - cameraX + 5, posY + 20, clipWidth, height);
					graphics.drawImage(sprite, spriteOffset + 5, posY + 20, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.setClip(posX - cameraX, posY + 20, clipWidth, height);
					graphics.drawImage(sprite, spriteOffset, posY + 20, Graphics.TOP | Graphics.LEFT);
				}
				// The effect is drawn after the sprite, so it appears on top.
				if (kind == 13) {
					drawEffect(graphics, cameraX);
				}
			}
			return true;
		}
		return false;
	}

	private void initImages() {
		frame = 1;
		if (kind == 11) {
			active = false;
		} else {
			active = true;
		}
		try {
			// paths has 15 entries, so kind must be 0 to 14 or the lookup throws
			// ArrayIndexOutOfBoundsException.
			sprite = Image.createImage(paths[kind]);
		} catch (Exception ex) {
		}
		width = sprite.getWidth();
		height = sprite.getHeight();
		if (kind == 7) {
			posY = -15;
		} else if (kind == 13) {
			posY = -10;
		} else if (kind == 14) {
			posY = 0;
		} else {
			switch (row) {
			case 0:
				posY = 35 - height / 2;
				break;
			case 1:
				posY = 55 - height / 2;
				break;
			case 2:
				posY = 77 - height / 2;
				break;
			}
		}
	}

	/**
	 * Each call advances effectStep. Phases
	 * change every two calls (0-1, 2-3, 4-5), and from 6 on the last phase repeats. Only
	 * initialize sets effectStep back to 0.
	 */
	private void drawEffect(Graphics graphics, int cameraX) {
		// Both images are loaded on first use and kept for later calls on this obstacle.
		if (pieceImage == null) {
			try {
				pieceImage = Image.createImage("/o/12");
			} catch (Exception exception) {
			}
		}
		if (effectImage == null) {
			try {
				effectImage = Image.createImage("/o/8");
			} catch (Exception exception) {
			}
		}
		// Used only for the horizontally flipped draws; each of them sets its clip on graphics
		// first.
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		// Every y in the effect subtracts lift, so this one value moves the whole effect; for
		// example, piece y 104 becomes 49.
		int lift = 55;
		// effectStep selects one of five phases by range: 0-1, 2-3, 4-5, 6-7, and 8 or more, which
		// then repeats on every later call.
		if (effectStep < 2) {
			// Each piece shows one quarter of pieceImage: the clip is a quarter wide, and shifting
			// the image left by k quarters shows frame k+1. With a 40-wide image, drawing at x+23
			// - 10 shows the second frame at x+23.
			graphics.setClip(posX - cameraX + 10, 104 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics
					.drawImage(pieceImage, posX - cameraX + 10, 104 - lift,
							Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 23, 102 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics
					.drawImage(pieceImage, posX - cameraX + 23 - pieceImage.getWidth() / 4, 102 - lift,
							Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 34, 102 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 34 - 2 * pieceImage.getWidth() / 4, 102 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 46, 102 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 46 - 3 * pieceImage.getWidth() / 4, 102 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 13, 91 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics
					.drawImage(pieceImage, posX - cameraX + 13, 91 - lift,
							Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 24, 86 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics
					.drawImage(pieceImage, posX - cameraX + 24 - pieceImage.getWidth() / 4, 86 - lift,
							Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 35, 89 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 35 - 2 * pieceImage.getWidth() / 4, 89 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 45, 90 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 45 - 3 * pieceImage.getWidth() / 4, 90 - lift, Graphics.TOP | Graphics.LEFT);
		} else if (effectStep < 4) {
			graphics.setClip(posX - cameraX + 4, 106 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics
					.drawImage(pieceImage, posX - cameraX + 4, 106 - lift,
							Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 20, 102 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics
					.drawImage(pieceImage, posX - cameraX + 20 - pieceImage.getWidth() / 4, 102 - lift,
							Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 32, 102 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 32 - 2 * pieceImage.getWidth() / 4, 102 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 44, 105 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 44 - 3 * pieceImage.getWidth() / 4, 105 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX - 7, 91 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics
					.drawImage(pieceImage, posX - cameraX - 7, 91 - lift,
							Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 13, 89 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics
					.drawImage(pieceImage, posX - cameraX + 13 - pieceImage.getWidth() / 4, 89 - lift,
							Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 30, 89 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 30 - 2 * pieceImage.getWidth() / 4, 89 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 63, 110 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 63 - 3 * pieceImage.getWidth() / 4, 110 - lift, Graphics.TOP | Graphics.LEFT);
			// The left copy of the effect uses a fixed 63 by 44 clip window rather than one
			// derived from the image size.
			graphics.setClip(posX - cameraX - 10, 110 - lift, 63, 44);
			graphics.drawImage(effectImage, posX - cameraX - 10, 110 - lift, Graphics.TOP | Graphics.LEFT);
			int imageWidth = effectImage.getWidth();
			// Across phases the mirrored copy's shift steps from 3/4 of the image width to 2/4,
			// 1/4 and 0, while the left copy moves from no shift to 1/4, 2/4 and 3/4.
			int frontX = posX - cameraX - imageWidth / 4 * 3;
			int frontClip = imageWidth / 4;
			graphics.setClip(posX - cameraX + 30, 110 - lift, frontClip, effectImage.getHeight());
			// This half is drawn mirrored.
			directGraphics.drawImage(effectImage, frontX + 30, 110 - lift, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		} else if (effectStep < 6) {
			graphics.setClip(posX - cameraX - 25, 143 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX - 25, 143 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX - 10, 121 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX - 10, 121 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 1, 106 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 1 - 3 * pieceImage.getWidth() / 4, 106 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 14, 103 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 14 - 2 * pieceImage.getWidth() / 4, 103 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 27, 103 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 27 - 3 * pieceImage.getWidth() / 4, 103 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 21, 93 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 21 - 2 * pieceImage.getWidth() / 4, 93 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 49, 108 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 49 - 3 * pieceImage.getWidth() / 4, 108 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 68, 124 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 68 - 3 * pieceImage.getWidth() / 4, 124 - lift, Graphics.TOP | Graphics.LEFT);
			int imageWidth = effectImage.getWidth();
			int backX = posX - cameraX - imageWidth / 4;
			graphics.setClip(posX - cameraX - 10, 110 - lift, 63, 44);
			graphics.drawImage(effectImage, backX - 10, 110 - lift, Graphics.TOP | Graphics.LEFT);
			int frontX = posX - cameraX - imageWidth / 4 * 2;
			graphics.setClip(posX - cameraX + 30, 110 - lift, 63, 44);
			directGraphics.drawImage(effectImage, frontX + 30, 110 - lift, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		} else if (effectStep < 8) {
			graphics.setClip(posX - cameraX - 50, 148 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX - 50 - 3 * pieceImage.getWidth() / 4, 148 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX - 28, 146 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX - 28, 146 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX - 11, 115 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX - 11 - pieceImage.getWidth() / 4, 115 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 7, 104 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 7 - pieceImage.getWidth() / 4, 104 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 16, 97 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 16 - 2 * pieceImage.getWidth() / 4, 97 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 27, 103 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 27 - 2 * pieceImage.getWidth() / 4, 103 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 49, 108 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 49 - 3 * pieceImage.getWidth() / 4, 108 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 74, 146 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 74 - 3 * pieceImage.getWidth() / 4, 146 - lift, Graphics.TOP | Graphics.LEFT);
			int imageWidth = effectImage.getWidth();
			int backX = posX - cameraX - imageWidth / 4 * 2;
			graphics.setClip(posX - cameraX - 10, 110 - lift, 63, 44);
			graphics.drawImage(effectImage, backX - 10, 110 - lift, Graphics.TOP | Graphics.LEFT);
			int frontX = posX - cameraX - imageWidth / 4;
			graphics.setClip(posX - cameraX + 30, 110 - lift, 63, 44);
			directGraphics.drawImage(effectImage, frontX + 30, 110 - lift, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		} else {
			graphics.setClip(posX - cameraX - 77, 153 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX - 77 - 3 * pieceImage.getWidth() / 4, 153 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX - 41, 148 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX - 41, 148 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX - 11, 127 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX - 11 - pieceImage.getWidth() / 4, 127 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX - 15, 140 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX - 15 - pieceImage.getWidth() / 4, 140 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 10, 102 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 10 - 2 * pieceImage.getWidth() / 4, 102 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 27, 103 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 27 - 2 * pieceImage.getWidth() / 4, 103 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 48, 108 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 48 - 3 * pieceImage.getWidth() / 4, 108 - lift, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(posX - cameraX + 83, 147 - lift, pieceImage.getWidth() / 4, pieceImage.getHeight());
			graphics.drawImage(pieceImage, posX - cameraX + 83 - 3 * pieceImage.getWidth() / 4, 147 - lift, Graphics.TOP | Graphics.LEFT);
			int imageWidth = effectImage.getWidth();
			int backX = posX - cameraX - imageWidth / 4 * 3;
			graphics.setClip(posX - cameraX - 10, 110 - lift, 63, 44);
			graphics.drawImage(effectImage, backX - 10, 110 - lift, Graphics.TOP | Graphics.LEFT);
			int frontX = posX - cameraX;
			graphics.setClip(posX - cameraX + 30, 110 - lift, 63, 44);
			directGraphics.drawImage(effectImage, frontX + 30, 110 - lift, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}
		// Incremented after drawing, so the first call uses step 0.
		effectStep++;
	}

	/**
	 * Hit when the point's front edge, left + 43, passes posX - offset, and right is at most posX
	 * + span/3. The point must also be in the same row, except that kinds 7, 13 and 14 match any
	 * lane. For example, kind 5 with width 30 gives span 10, so right must be at most posX + 3.
	 */
	public boolean checkCollision(int pointX, int lane, int offset) {
		if (!active) {
			return false;
		}
		// Kind 1 can only be hit while on frame 1.
		if (kind == 1 && frame != 1) {
			return false;
		}
		int left = pointX;
		int right = pointX;
		int span;
		switch (kind) {
		case 10:
			// In its own row, kind 10 also hits once RaceCanvas.distance reaches posX - 38 -
			// offset; this returns before the span test and skips Gunman.resetOffset.
			if (RaceCanvas.distance >= posX - 38 - offset && row == lane) {
				return true;
			}
			// Lowering left delays the hit, so it needs pointX + 23 > posX - offset instead of
			// pointX + 43.
			left = pointX - 20;
			span = width / 5;
			break;
		case 4:
			left = pointX - 5;
			span = width;
			break;
		case 1:
			left = pointX;
			// Raising right ends the hit window 5 pixels sooner.
			right = pointX + 5;
			span = width;
			break;
		case 6:
			left = pointX - 16;
			span = width / 4;
			break;
		case 0:
			span = width / 2;
			break;
		case 8:
			span = width / 2;
			break;
		case 5:
			span = width / 3;
			break;
		case 2:
		case 3:
		case 7:
		case 9:
		default:
			span = width;
			if (kind == 9) {
				left = pointX - 16;
			}
			break;
		}
		if (left + 43 > posX - offset && right <= posX + span / 3
				&& (row == lane || kind == 7 || kind == 13 || kind == 14)) {
			// A static call, so a hit here changes state outside this obstacle.
			Gunman.resetOffset();
			return true;
		}
		return false;
	}

	/**
	 * Unlike checkCollision, this uses the full span rather than a third, has no per-kind left
	 * changes and no frame check, and never calls resetOffset. A positive shift widens the window:
	 * with pointX 0, offset 0 and posX 50, the first test fails at shift 0 (43 > 50) but passes at
	 * shift 10 (43 > 40).
	 */
	public boolean wouldCollide(int pointX, int lane, int offset, int shift) {
		if (!active) {
			return false;
		}
		int span;
		switch (kind) {
		case 9:
		case 2:
		case 3:
		case 4:
		case 7:
		default:
			span = width;
			break;
		case 10:
			span = width / 4;
			break;
		case 1:
			span = width / 5;
			break;
		case 5:
			span = width / 3;
			break;
		case 6:
			span = width / 4;
			break;
		case 8:
		case 0:
			span = width / 2;
			break;
		}
		if (pointX + 43 + offset > posX - shift && pointX - shift + offset <= posX + span
				&& (row == lane || kind == 7)) {
			return true;
		}
		if (kind == 3 && pointX + 43 + offset > posX && pointX - shift + offset <= posX + span && row == lane) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * World x; screen x is posX - cameraX.
	 */
	public int posX;
	/**
	 * Top edge set by initImages and moved by moveUp and moveDown; draw places the main sprite 20
	 * below it and rewrites it for kind 12.
	 */
	public int posY;
	public int width;
	public int height;
	public int row;
	public int kind;
	/**
	 * 1-based frame index into the sprite strip.
	 */
	private int frame;
	public boolean active;
	private Image overlayImage;
	private Image pieceImage;
	private Image effectImage;
	private Image sprite;
	/**
	 * Counts drawEffect calls to choose the phase; only initialize resets it.
	 */
	private int effectStep;
	public String paths[] = {
		"/o/3", "/o/4", "/o/5", "/o/6", "/o/11", "/o/7", "/o/9", "/o/13", "/o/15", "/o/17", "/o/1",
		"/o/14", "/o/10", "/o/16", "/o/18"
	};

}
