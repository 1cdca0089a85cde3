// Stand-in for Nokia's UI API DirectGraphics, which no registry serves: only the image drawing
// with a flip or a turn that Grenadier calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
    int FLIP_HORIZONTAL = 0x2000;
    int ROTATE_180 = 180;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
