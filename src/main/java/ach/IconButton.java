/*
 * Draws a small toolbar button from an image, or a thin separator when no image path is given, and
 * handles its own mouse events. Loading waits for the icon and a grayscale copy so the button size
 * can be taken from the image, and paint picks one of them by the enabled flag. Mouse down and up
 * change the background to show a press or toggle state and post an ACTION_EVENT carrying the
 * toggle state. Entering the button starts a DelayTimerThread, and the custom SHOW_TIP_EVENT opens
 * or closes a tooltip window placed near the pointer and kept on screen.
 */
package ach;

import app.file.FileIO;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Window;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;

public class IconButton extends Canvas
{
    /**
     * Lexicographic comparison of the version string; when true, MOUSE_ENTER uses
     * getLocationOnScreen, otherwise it walks the parent chain to get screen coordinates.
     */
    private boolean atLeastJava11 =
            (System.getProperty("java.version").compareTo("1.1") >= 0);

    Image icon;
    Image disabledIcon;
    /**
     * waitForImage always uses trackerId + 1, which does no harm because each call makes its own
     * MediaTracker.
     */
    static int trackerId = 120;

    /**
     * Defaults that setIcon overwrites before the constructor's resize, so the first size already
     * matches the image or separator.
     */
    int buttonWidth = 20;
    int buttonHeight = 20;
    /**
     * Blank space on each side of the icon: a 16x16 icon gives a 22x22 button and, with the two
     * extra pixels from minimumSize, a 24x24 layout size.
     */
    int padding = 3;

    boolean highlighted = false;
    boolean enabled = true;
    boolean toggleMode = false;
    boolean toggleState = false;

    String toolTip = null;
    /**
     * Shared owner frame for every tooltip window, since an AWT Window needs a Frame owner.
     */
    static Frame tipOwner = new Frame("");
    Window tipWindow;
    int tipX, tipY;

    /**
     * Custom event id; handleEvent answers it by calling toggleToolTip.
     */
    static final int SHOW_TIP_EVENT = 99996;
    DelayTimerThread tipTimer = null;

    /**
     * When set, setToggleState mirrors each new state onto this component through
     * DelayTimerThread.setToggleState, ignoring anything thrown.
     */
    Component mappedComponent = null;

    public IconButton(String imagePath)
    {
        setBackground(Color.lightGray);

        setIcon(imagePath);

        resize(buttonWidth, buttonHeight);
    }

    public IconButton(String imagePath, String tooltip)
    {
        setBackground(Color.lightGray);

        setIcon(imagePath);
        toolTip = tooltip;

        resize(buttonWidth, buttonHeight);
    }

    public void mapComponent(Component c)
    {
        this.mappedComponent = c;
    }

    /**
     * Blocks until the image has finished loading, so its width and height are known; an interrupt
     * returns early without error.
     */
    static void waitForImage(Image img, Component observer)
    {
        int id = trackerId + 1;
        MediaTracker mt = new MediaTracker(observer);

        mt.addImage(img, id);

        try
        {
            mt.waitForID(id);
        } catch (InterruptedException e)
        {
        }
    }

    /**
     * A null path turns the button into a separator 2 pixels wide and 24 high, which paint
     * recognises by buttonWidth == 2.
     */
    public void setIcon(String imagePath)
    {
        if (imagePath != null)
        {
            icon = FileIO.loadImage(imagePath, this.getClass());
            waitForImage(icon, this);

            ImageProducer prod = new FilteredImageSource(icon.getSource(), new GrayscaleFilter());
            disabledIcon = createImage(prod);
            // Both waits must finish before the sizes below are read, because getWidth and
            // getHeight return -1 while an image's size is still unknown.
            waitForImage(disabledIcon, this);  // filtered image is otherwise produced asynchronously

            buttonWidth = icon.getWidth(this) + (2 * padding);
            buttonHeight = icon.getHeight(this) + (2 * padding);
        } else
        {
            // separator
            buttonWidth = 2;
            buttonHeight = 24;
        }

    }

    /**
     * Acts only on a real change of state. Re-enabling restores the gray pressed look if the
     * button is toggled on; disabling forces lightGray but keeps toggleState, so the look returns
     * on the next enable.
     */
    public void setEnabled(boolean state)
    {
        if (enabled != state)
        {
            enabled = state;
            if (enabled)
            {
                super.enable();
                if (toggleState)
                    setBackground(Color.gray);
            } else
            {
                super.disable();
                setBackground(Color.lightGray);
            }
            repaint();
        }
    }

    /**
     * Routed through setEnabled so the enabled field stays in step; setEnabled calls the super
     * versions, which avoids recursing back here.
     */
    public void disable()
    {
        setEnabled(false);
    }

    public void enable()
    {
        setEnabled(true);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setToggleMode(boolean f)
    { toggleMode = f; }

    public boolean getToggleMode()
    { return toggleMode; }

    /**
     * Changes only the background and the mapped component; no ACTION_EVENT is posted, unlike a
     * click.
     */
    public void setToggleState(boolean f)
    {
        toggleState = f;
        if (f)
        {
            setBackground(Color.gray);
        } else
        {
            setBackground(Color.lightGray);
        }

        if (mappedComponent != null)
        {
            try
            {
                DelayTimerThread.setToggleState(mappedComponent, f);
            } catch (Throwable _t)
            {
                //do nothing
            }
        }
    }

    public boolean getToggleState()
    { return toggleState; }

    public void setToolTipText(String tip)
    { toolTip = tip; }

    //--------------------------------
    void toggleToolTip()
    {
        if (toolTip == null)
            return;

        if (tipWindow != null)
        {
            tipWindow.dispose();
            tipWindow = null;
            if (tipTimer != null)
            {
                tipTimer.cancel();
                tipTimer = null;
            }
            return;
        } else
            tipWindow = new Window(tipOwner);

        tipWindow.setBackground(new Color(192, 192, 255));
        Dimension screenSize = tipWindow.getToolkit().getScreenSize();

        // The leading space keeps the text off the window's left edge.
        String borderedTip = " " + toolTip;
        Label l = new Label(borderedTip);
        tipWindow.add("Center", l);
        tipWindow.pack();

        // Keeps the tip on screen: with a 1024-pixel screen, tipX 1000 and a 60-pixel tip, tipX
        // becomes 940. Vertically it goes 16 pixels below the pointer, or above it by its height
        // plus 4 when it would pass the bottom edge.
        if (tipX + tipWindow.size().width > screenSize.width)
            tipX -= tipWindow.size().width;
        if (tipY + tipWindow.size().height + 16 > screenSize.height)
            tipY -= tipWindow.size().height + 4;
        else
            tipY += 16;

        tipWindow.move(tipX, tipY);
        tipWindow.show();
        tipWindow.move(tipX, tipY);

        // A fresh countdown is started after the tip opens; like the one started on entry, its
        // SHOW_TIP_EVENT reaches toggleToolTip, which closes the tip again.
        tipTimer = new DelayTimerThread(this);
        tipTimer.setDaemon(true);
        tipTimer.startCountdown(80);
    }

    public Dimension minimumSize()
    {
        // Two pixels over the button size leave room for the highlight rectangles, which reach
        // buttonWidth - 1 and buttonHeight - 1.
        return new Dimension(buttonWidth + 2, buttonHeight + 2);
    }

    public Dimension getMinimumSize()
    { return minimumSize(); }

    public Dimension preferredSize()
    {
        return minimumSize();
    }

    public Dimension getPreferredSize()
    { return minimumSize(); }

    /**
     * The enabled flag picks the normal or grayscale icon. Separators draw a dark line beside a
     * white one, and a highlighted button draws a dark outline and, when enabled, a white one
     * offset by a pixel.
     */
    public void paint(Graphics g)
    {
        if (icon != null)
        {
            if (enabled)
            {
                g.drawImage(icon, padding, padding, this);
            } else
            {
                g.drawImage(disabledIcon, padding, padding, this);
            }
        }

        if (buttonWidth == 2)
        {
            g.setColor(Color.darkGray);
            g.drawLine(0, 0, 0, buttonHeight - 2);
            g.setColor(Color.white);
            g.drawLine(1, 1, 1, buttonHeight - 1);
        } else if (highlighted)
        {
            g.setColor(Color.darkGray);
            g.drawRect(0, 0, buttonWidth - 2, buttonHeight - 2);
            if (enabled)
            {
                g.setColor(Color.white);
                g.drawRect(1, 1, buttonWidth - 2, buttonHeight - 2);

                // Paints two single pixels in the background colour where the two outlines cross.
                g.setColor(getBackground());
                g.drawLine(buttonWidth - 2, 1, buttonWidth - 2, 1);
                g.drawLine(1, buttonHeight - 2, 1, buttonHeight - 2);
            }
        }
    }

    public boolean handleEvent(Event e)
    {
        switch (e.id)
        {
            // Shows the pressed look and cancels any pending tooltip. The event is consumed even
            // when the button is disabled.
            case Event.MOUSE_DOWN:
                if (enabled)
                {
                    setBackground(Color.gray);

                    if (tipTimer != null)
                    {
                        tipTimer.cancel();
                        if (tipWindow != null)
                        {
                            tipWindow.dispose();
                            tipWindow = null;
                        }
                        tipTimer = null;
                    }
                }
                return true;
            case Event.MOUSE_UP:
                if (enabled)
                {
                    // In toggle mode the gray background stays while the state is on, so the
                    // button looks held down.
                    if (toggleMode)
                    {
                        toggleState = !toggleState;
                        if (!toggleState)
                            setBackground(Color.lightGray);
                    } else
                        setBackground(Color.lightGray);

                    // The argument is the toggle state, which stays false for a plain button
                    // unless setToggleState set it.
                    postEvent(new Event(this, Event.ACTION_EVENT, new Boolean(toggleState)));

                    highlighted = false;
                }
                return true;
            case Event.MOUSE_ENTER:
                highlighted = true;
                if (toolTip != null)
                {
                    // Pre-1.1 path: adds each ancestor's offset up to the top-level window,
                    // turning the event position into screen coordinates.
                    if (!atLeastJava11)
                    {
                        // convert to screen coordinates by walking up the parents
                        Component c = this;
                        while (c != null)
                        {
                            e.translate(c.bounds().x, c.bounds().y);
                            c = c.getParent();
                        }
                        tipX = e.x;
                        tipY = e.y;
                    } else
                    {
                        tipX = e.x + getLocationOnScreen().x;
                        tipY = e.y + getLocationOnScreen().y;
                    }

                    // Only one countdown runs at a time, so entering again before the tip appears
                    // does not start a second timer.
                    if (tipTimer == null)
                    {
                        tipTimer = new DelayTimerThread(this);
                        tipTimer.setDaemon(true);
                        tipTimer.startCountdown(20);
                    }
                }
                repaint();
                return true;
            case Event.MOUSE_EXIT:
                highlighted = false;
                repaint();

                // Leaving the button closes any shown tip and drops the pending countdown so a
                // late SHOW_TIP_EVENT cannot open it.
                if ((tipTimer != null) || (tipWindow != null))
                {
                    tipTimer.cancel();
                    if (tipWindow != null)
                    {
                        tipWindow.dispose();
                        tipWindow = null;
                    }
                    tipTimer = null;
                }
                return true;
            case SHOW_TIP_EVENT:
                toggleToolTip();
                return true;
        }
        return super.handleEvent(e);
    }
}
