/*
 * Lets an ImgComponent live inside an AWT Canvas: sizing, background and every drawing call are
 * forwarded to the ImgComponent, and each drawing call then asks the canvas to repaint. The public
 * flags are copied into the ImgComponent before each paint, and painting is delegated to it
 * together with the parent container and this canvas.
 */
package ach;

import app.vectorGraphics.ShapeList;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class ImgCanvas extends Canvas implements ImgComponentIntf
{
  ImgComponent imgComponent;
  Container parent;

  /**
   * True only when ImgComponent.versionEqualGreater1_1 is false; checkFocus requests focus only
   * then.
   */
  public boolean needsFocus = ! ImgComponent.versionEqualGreater1_1;
  public boolean clearBeforePaint = false;
  /**
   * These public flags reach the ImgComponent only through updateFlags, which paint calls, so
   * changes made after construction take effect at the next paint.
   */
  public boolean clearBackground = false;

  public ImgCanvas(Container parent)
  {
    super();
    this.parent = parent;
    this.imgComponent = new ImgComponent(null);
    // A new Canvas has not been laid out yet, so this size is usually zero; the resize and setSize
    // overrides keep the ImgComponent in step afterwards.
    imgComponent.setSize(this.size());
    updateFlags();
  }

  public ImgCanvas(Container parent, ImageObserver io)
  {
    super();
    this.parent = parent;
    this.imgComponent = new ImgComponent(null, io);
    imgComponent.setSize(this.size());
    updateFlags();
  }

  public void setDoubleBuffering(boolean flag) { imgComponent.setDoubleBuffering(flag); }

  public boolean getDoubleBuffering() { return imgComponent.getDoubleBuffering(); }

  public Image getOffscreen() { return imgComponent.getOffscreen(); }

  void updateFlags()
  {
    imgComponent.needsFocus = this.needsFocus;
    imgComponent.clearBeforePaint = this.clearBeforePaint;
    imgComponent.clearBackground = this.clearBackground;
  }

  public void resize(Dimension dim)
  {
    super.resize(dim);
    imgComponent.resize(dim);
  }

  public void resize(int w, int h)
  {
    super.resize(w, h);
    imgComponent.resize(w, h);
  }

  public void setSize(Dimension dim)
  {
    super.setSize(dim);
    imgComponent.setSize(dim);
  }

  public void setSize(int w, int h)
  {
    super.setSize(w, h);
    imgComponent.setSize(w, h);
  }

  @Override
  public void setBackground(Color color)
  {
    super.setBackground(color);
    imgComponent.setBackground(color);
  }

  public void setBackgroundExclusion(int x, int y, int w, int h)
  {
    imgComponent.setBackgroundExclusion(x, y, w, h);
  }

  public void checkFocus()
  {
    if(needsFocus) super.requestFocus();
  }

  public void drawImage(Image image, int x, int y, int w, int h, int hints)
  {
    imgComponent.drawImage(image, x, y, w, h, hints);
    this.repaint();
  }

  public void drawImage(Image image, int x, int y)
  {
    imgComponent.drawImage(image, x, y);
    this.repaint();
  }

  public void fitInImage(Image image, Dimension dim, int hints)
  {
    imgComponent.fitInImage(image, dim, hints);
    this.repaint();
  }

  public void drawError(String message)
  {
    imgComponent.drawError(message);
    this.repaint();
  }

  public void drawShapes(ShapeList shapeList)
  {
    imgComponent.drawShapes(shapeList);
    this.repaint();
  }

  /**
   * Forwards the request to the ImgComponent, brings back the current OkBox if one exists, and
   * only then takes focus for the canvas.
   */
  public void requestFocus()
  {
    imgComponent.requestFocus();
    if(OkBox.currentOkBox != null) OkBox.showCurrentOkBox();
    super.requestFocus();
  }


  @Override
  public void paint(Graphics g)
  {
    // Copies the flags first so the paint below sees any changes made since the last paint.
    updateFlags();

    // paint into the component's own graphics if it has one
    Graphics dbg = imgComponent.getGraphics();
    // Prefers the ImgComponent's own Graphics when it offers one; only that Graphics is disposed
    // here, because g belongs to the caller.
    if(dbg != null)
    {
      imgComponent.paint(dbg, parent, this);
    }
    else
    {
      imgComponent.paint(g, parent, this);
    }

    if(dbg != null) dbg.dispose();
  }

  @Override
  public void update(Graphics g)
  {
    // Skips AWT's default update, which would clear the canvas to the background colour before
    // painting.
    paint(g);
  }

  @Override
  public boolean imageUpdate(Image image, int flags, int x, int y, int w, int h)
  {
    // The ImgComponent is told of the new image data, while the Canvas result decides whether more
    // updates are wanted.
    imgComponent.imageUpdate(image, flags, x, y, w, h);

    return super.imageUpdate(image, flags, x, y, w, h);
  }


}
