// Stand-in for Nokia's UI API DirectUtils, which no registry serves: the DirectGraphics it hands
// out draws on the given Graphics through MIDP 2.0's drawRegion, flipped or turned for real.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(final Graphics g)
    {
	return new DirectGraphics()
	{
	    public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	    {
		int transform = Sprite.TRANS_NONE;
		// Only a single flag matches. Combined flags or other values such as ROTATE_90 draw the
		// image unturned here, while Nokia's DirectGraphics applies them.
		if(manipulation == FLIP_HORIZONTAL) transform = Sprite.TRANS_MIRROR;
		else if(manipulation == ROTATE_180) transform = Sprite.TRANS_ROT180;
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	    }
	};
    }
}
