import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Obstacle {

	public void initialize(int posX, int row, int image) {
		this.posX = posX;
		this.row = row;
		kind = image;
		index = 0;
		initImages();
		// dimensions are measured now; the image itself is reloaded on first draw
		image1 = null;
	}

	public void shiftX(int speed) {
		posX += speed;
	}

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

	public void setFrame(int value) {
		frame = value;
	}

	public void setActive(boolean state) {
		active = state;
	}

	public boolean draw(Graphics graphics, int cameraX) {
		// Reloading calls initImages again, which also resets frame to 1, active (false for kind
		// 11) and posY. Any setFrame, setActive or move made between initialize and the first draw
		// is lost.
		if (image1 == null) {
			initImages();
		}
		if (!active) {
			return false;
		}
		// Drawing and the true result only happen when the left edge is at or before screen x 128.
		if (posX - cameraX <= 128) {
			int clipWidth;
			int spriteOffset;
			switch (kind) {
			// Sprite sheets hold frames side by side. The clip is one frame wide at the screen
			// position, and the image is pulled left by (frame - 1) frame widths. A 60-wide kind 0
			// on frame 2 clips 30 px and draws at screen x - 30.
			case 0:
				clipWidth = width / 2;
				spriteOffset = posX - cameraX - width / 2 * (frame - 1);
				// Kind 0 flips between frames 1 and 2 on every draw. Kinds 12 and 11 below cycle
				// 1..3 and 1..4. Other kinds keep whatever frame was set.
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
				if (frame == 3) {
					frame = 1;
				} else {
					frame++;
				}
				break;
			case 11:
				clipWidth = width / 4;
				spriteOffset = posX - cameraX - width / 4 * (frame - 1);
				if (frame == 4) {
					frame = 1;
				} else {
					frame++;
				}
				break;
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
			// Kind 12 is drawn three times, centred on y 98, 124 and 154. posY keeps the last
			// value.
			if (kind == 12) {
				posY = 98 - height / 2;
				graphics.setClip(posX - cameraX, posY, clipWidth, height);
				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				graphics.drawImage(image1, spriteOffset, posY, 20);
				posY = 124 - height / 2;
				graphics.setClip(posX - cameraX, posY, clipWidth, height);
				graphics.drawImage(image1, spriteOffset, posY, 20);
				posY = 154 - height / 2;
				graphics.setClip(posX - cameraX, posY, clipWidth, height);
				graphics.drawImage(image1, spriteOffset, posY, 20);
			} else {
				// The kind 10 overlay starts at frame 2, so frame - 2 indexes its three-frame
				// strip from 0.
				if (kind == 10 && frame != 1) {
					if (image4 == null) {
						try {
							image4 = Image.createImage("/o/2");
						} catch (Exception ex) {
						}
					}
					int overlayOffset = posX - cameraX - image4.getWidth() / 3 * (frame - 2);
					graphics.setClip(posX - cameraX, posY, image4.getWidth() / 3, image4.getHeight());
					graphics.drawImage(image4, overlayOffset, posY, 20);
				}
				if (kind == 3) {
					// Kind 3 sits 5 px further right than the other sprites.
					graphics.setClip(posX - cameraX + 5, posY + 20, clipWidth, height);
					graphics.drawImage(image1, spriteOffset + 5, posY + 20, 20);
				} else {
					// Sprites are drawn 20 px below posY.
					graphics.setClip(posX - cameraX, posY + 20, clipWidth, height);
					graphics.drawImage(image1, spriteOffset, posY + 20, 20);
				}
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
		// Kind 11 starts hidden until setActive(true).
		if (kind == 11) {
			active = false;
		} else {
			active = true;
		}
		try {
			image1 = Image.createImage(paths[kind]);
		} catch (Exception ex) {
		}
		// Width and height come from the full sheet, not a single frame.
		width = image1.getWidth();
		height = image1.getHeight();
		// Kinds 7, 13 and 14 use a fixed y. Others are centred on row 0, 1 or 2 at y 35, 55 or 77.
		// A 20-high image in row 1 gets posY 45.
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
	 * The second argument is the camera x, like cameraX in draw. Each call advances index. Phases
	 * change every two calls (0-1, 2-3, 4-5), and from 6 on the last phase repeats. Only
	 * initialize sets index back to 0.
	 */
	private void drawEffect(Graphics contex, int y) {
		if (image3 == null) {
			try {
				image3 = Image.createImage("/o/12");
			} catch (Exception exception) {
			}
		}
		if (image2 == null) {
			try {
				image2 = Image.createImage("/o/8");
			} catch (Exception exception) {
			}
		}
		DirectGraphics directgraphics = DirectUtils.getDirectGraphics(contex);
		// Every y below is lifted by this amount, so 104 - lift places a piece at y 49.
		int lift = 55;
		if (index < 2) {
			contex.setClip(posX - y + 10, 104 - lift, image3.getWidth() / 4, image3.getHeight());
			contex
					.drawImage(image3, posX - y + 10, 104 - lift,
							20);
			contex.setClip(posX - y + 23, 102 - lift, image3.getWidth() / 4, image3.getHeight());
			contex
					.drawImage(image3, posX - y + 23 - image3.getWidth() / 4, 102 - lift,
							20);
			contex.setClip(posX - y + 34, 102 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 34 - 2 * image3.getWidth() / 4, 102 - lift, 20);
			contex.setClip(posX - y + 46, 102 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 46 - 3 * image3.getWidth() / 4, 102 - lift, 20);
			contex.setClip(posX - y + 13, 91 - lift, image3.getWidth() / 4, image3.getHeight());
			contex
					.drawImage(image3, posX - y + 13, 91 - lift,
							20);
			contex.setClip(posX - y + 24, 86 - lift, image3.getWidth() / 4, image3.getHeight());
			contex
					.drawImage(image3, posX - y + 24 - image3.getWidth() / 4, 86 - lift,
							20);
			contex.setClip(posX - y + 35, 89 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 35 - 2 * image3.getWidth() / 4, 89 - lift, 20);
			contex.setClip(posX - y + 45, 90 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 45 - 3 * image3.getWidth() / 4, 90 - lift, 20);
		} else if (index < 4) {
			contex.setClip(posX - y + 4, 106 - lift, image3.getWidth() / 4, image3.getHeight());
			contex
					.drawImage(image3, posX - y + 4, 106 - lift,
							20);
			contex.setClip(posX - y + 20, 102 - lift, image3.getWidth() / 4, image3.getHeight());
			contex
					.drawImage(image3, posX - y + 20 - image3.getWidth() / 4, 102 - lift,
							20);
			contex.setClip(posX - y + 32, 102 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 32 - 2 * image3.getWidth() / 4, 102 - lift, 20);
			contex.setClip(posX - y + 44, 105 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 44 - 3 * image3.getWidth() / 4, 105 - lift, 20);
			contex.setClip(posX - y - 7, 91 - lift, image3.getWidth() / 4, image3.getHeight());
			contex
					.drawImage(image3, posX - y - 7, 91 - lift,
							20);
			contex.setClip(posX - y + 13, 89 - lift, image3.getWidth() / 4, image3.getHeight());
			contex
					.drawImage(image3, posX - y + 13 - image3.getWidth() / 4, 89 - lift,
							20);
			contex.setClip(posX - y + 30, 89 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 30 - 2 * image3.getWidth() / 4, 89 - lift, 20);
			contex.setClip(posX - y + 63, 110 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 63 - 3 * image3.getWidth() / 4, 110 - lift, 20);
			contex.setClip(posX - y - 10, 110 - lift, 63, 44);
			contex.drawImage(image2, posX - y - 10, 110 - lift, 20);
			if (directgraphics == null) {
				directgraphics = DirectUtils.getDirectGraphics(contex);
			}
			int imageWidth = image2.getWidth();
			int frontX = posX - y - imageWidth / 4 * 3;
			int frontClip = imageWidth / 4;
			contex.setClip(posX - y + 30, 110 - lift, frontClip, image2.getHeight());
			// 8192 is the DirectGraphics horizontal-flip flag, so this half is a mirror image.
			directgraphics.drawImage(image2, frontX + 30, 110 - lift, 20, 8192);
		} else if (index < 6) {
			contex.setClip(posX - y - 25, 143 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y - 25, 143 - lift, 20);
			contex.setClip(posX - y - 10, 121 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y - 10, 121 - lift, 20);
			contex.setClip(posX - y + 1, 106 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 1 - 3 * image3.getWidth() / 4, 106 - lift, 20);
			contex.setClip(posX - y + 14, 103 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 14 - 2 * image3.getWidth() / 4, 103 - lift, 20);
			contex.setClip(posX - y + 27, 103 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 27 - 3 * image3.getWidth() / 4, 103 - lift, 20);
			contex.setClip(posX - y + 21, 93 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 21 - 2 * image3.getWidth() / 4, 93 - lift, 20);
			contex.setClip(posX - y + 49, 108 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 49 - 3 * image3.getWidth() / 4, 108 - lift, 20);
			contex.setClip(posX - y + 68, 124 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 68 - 3 * image3.getWidth() / 4, 124 - lift, 20);
			int imageWidth = image2.getWidth();
			int backX = posX - y - imageWidth / 4;
			int backClip = imageWidth / 4;
			contex.setClip(posX - y - 10, 110 - lift, 63, 44);
			contex.drawImage(image2, backX - 10, 110 - lift, 20);
			imageWidth = image2.getWidth();
			int frontX = posX - y - imageWidth / 4 * 2;
			int frontClip = imageWidth / 4;
			contex.setClip(posX - y + 30, 110 - lift, 63, 44);
			directgraphics.drawImage(image2, frontX + 30, 110 - lift, 20, 8192);
		} else if (index < 8) {
			contex.setClip(posX - y - 50, 148 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y - 50 - 3 * image3.getWidth() / 4, 148 - lift, 20);
			contex.setClip(posX - y - 28, 146 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y - 28, 146 - lift, 20);
			contex.setClip(posX - y - 11, 115 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y - 11 - image3.getWidth() / 4, 115 - lift, 20);
			contex.setClip(posX - y + 7, 104 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 7 - image3.getWidth() / 4, 104 - lift, 20);
			contex.setClip(posX - y + 16, 97 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 16 - 2 * image3.getWidth() / 4, 97 - lift, 20);
			contex.setClip(posX - y + 27, 103 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 27 - 2 * image3.getWidth() / 4, 103 - lift, 20);
			contex.setClip(posX - y + 49, 108 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 49 - 3 * image3.getWidth() / 4, 108 - lift, 20);
			contex.setClip(posX - y + 74, 146 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 74 - 3 * image3.getWidth() / 4, 146 - lift, 20);
			int imageWidth = image2.getWidth();
			int backX = posX - y - imageWidth / 4 * 2;
			int backClip = imageWidth / 4;
			contex.setClip(posX - y - 10, 110 - lift, 63, 44);
			contex.drawImage(image2, backX - 10, 110 - lift, 20);
			imageWidth = image2.getWidth();
			int frontX = posX - y - imageWidth / 4;
			int frontClip = imageWidth / 4;
			contex.setClip(posX - y + 30, 110 - lift, 63, 44);
			directgraphics.drawImage(image2, frontX + 30, 110 - lift, 20, 8192);
		} else {
			contex.setClip(posX - y - 77, 153 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y - 77 - 3 * image3.getWidth() / 4, 153 - lift, 20);
			contex.setClip(posX - y - 41, 148 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y - 41, 148 - lift, 20);
			contex.setClip(posX - y - 11, 127 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y - 11 - image3.getWidth() / 4, 127 - lift, 20);
			contex.setClip(posX - y - 15, 140 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y - 15 - image3.getWidth() / 4, 140 - lift, 20);
			contex.setClip(posX - y + 10, 102 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 10 - 2 * image3.getWidth() / 4, 102 - lift, 20);
			contex.setClip(posX - y + 27, 103 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 27 - 2 * image3.getWidth() / 4, 103 - lift, 20);
			contex.setClip(posX - y + 48, 108 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 48 - 3 * image3.getWidth() / 4, 108 - lift, 20);
			contex.setClip(posX - y + 83, 147 - lift, image3.getWidth() / 4, image3.getHeight());
			contex.drawImage(image3, posX - y + 83 - 3 * image3.getWidth() / 4, 147 - lift, 20);
			int imageWidth = image2.getWidth();
			int backX = posX - y - imageWidth / 4 * 3;
			int backClip = imageWidth / 4;
			contex.setClip(posX - y - 10, 110 - lift, 63, 44);
			contex.drawImage(image2, backX - 10, 110 - lift, 20);
			imageWidth = image2.getWidth();
			int frontX = posX - y;
			int frontClip = imageWidth / 4;
			contex.setClip(posX - y + 30, 110 - lift, 63, 44);
			directgraphics.drawImage(image2, frontX + 30, 110 - lift, 20, 8192);
		}
		index++;
		return;
	}

	public boolean checkCollision(int pointX, int lane, int offset) {
		if (!active) {
			return false;
		}
		// Kind 1 only collides while showing its first frame.
		if (kind == 1 && frame != 1) {
			return false;
		}
		int left = pointX;
		int right = pointX;
		int span;
		switch (kind) {
		case 10:
			// Kind 10 fires on distance travelled alone, whatever pointX is, once the row matches.
			if (RaceCanvas.distance >= posX - 38 - offset && row == lane) {
				return true;
			}
			left = pointX - 20;
			span = width / 5;
			break;
		case 4:
			left = pointX - 5;
			span = width;
			break;
		case 1:
			left = pointX;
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
		// A hit needs left + 43 > posX - offset and right <= posX + span / 3. Kinds 7, 13 and 14
		// ignore the row. With pointX 100, offset 0 and a kind 0 image 60 wide (span 30), posX 90
		// to 142 hits.
		if (left + 43 > posX - offset && right <= posX + span / 3
				&& (row == lane || kind == 7 || kind == 13 || kind == 14)) {
			// Only this path calls resetOffset. The kind 10 early return does not.
			Gunman.resetOffset();
			return true;
		}
		return false;
	}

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
		// Like checkCollision but shifted ahead by shift. Kind 7 matches in any row.
		if (pointX + 43 + offset > posX - shift && pointX - shift + offset <= posX + span
				&& (row == lane || kind == 7)) {
			return true;
		}
		// Kind 3 gets a second chance that leaves shift off the leading edge, but still requires
		// the same row.
		if (kind == 3 && pointX + 43 + offset > posX && pointX - shift + offset <= posX + span && row == lane) {
			return true;
		} else {
			return false;
		}
	}

	public int posX;
	public int posY;
	public int width;
	public int height;
	public int row;
	public int kind;
	private int frame;
	public boolean active;
	private Image image4;
	private Image image3;
	private Image image2;
	private Image image1;
	private int index;
	/**
	 * Indexed by kind, so kinds run from 0 to 14.
	 */
	public String paths[] = {
		"/o/3", "/o/4", "/o/5", "/o/6", "/o/11", "/o/7", "/o/9", "/o/13", "/o/15", "/o/17", "/o/1",
		"/o/14", "/o/10", "/o/16", "/o/18"
	};

}
