package sun.awt;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import sun.font.FontDesignMetrics;

/**
 * Graphics that draws nothing (the root scene is not drawn on screen: the renderer composes
 * the scenes' buffers). It keeps its state: colour, font, translation and clip, so that a
 * repaint's clip reaches the root scene's paint.
 */
public class NullGraphics extends Graphics2D {
    private final Component m_component;
    private Color m_color = Color.black;
    private Color m_background = new Color(0, 0, 0, 0);
    private Font m_font;
    private Paint m_paint = Color.black;
    private Composite m_composite = AlphaComposite.SrcOver;
    private Stroke m_stroke = new BasicStroke();
    private RenderingHints m_hints = new RenderingHints(null);
    private AffineTransform m_transform = new AffineTransform();
    private Rectangle m_clip; // in user space; null = none

    public NullGraphics(Component component) {
        m_component = component;
        m_font = component.getFont() != null ? component.getFont() : new Font(Font.DIALOG, Font.PLAIN, 12);
        m_clip = new Rectangle(0, 0, component.getWidth(), component.getHeight());
    }

    public Graphics create() {
        NullGraphics g = new NullGraphics(m_component);
        g.m_color = m_color;
        g.m_background = m_background;
        g.m_font = m_font;
        g.m_paint = m_paint;
        g.m_composite = m_composite;
        g.m_stroke = m_stroke;
        g.m_hints = (RenderingHints) m_hints.clone();
        g.m_transform = new AffineTransform(m_transform);
        g.m_clip = m_clip == null ? null : new Rectangle(m_clip);
        return g;
    }

    public void dispose() {
    }

    public Color getColor() {
        return m_color;
    }

    public void setColor(Color c) {
        if (c != null) {
            m_color = c;
            m_paint = c;
        }
    }

    public void setPaintMode() {
        m_composite = AlphaComposite.SrcOver;
    }

    public void setXORMode(Color c) {
    }

    public Font getFont() {
        return m_font;
    }

    public void setFont(Font font) {
        if (font != null) {
            m_font = font;
        }
    }

    public FontMetrics getFontMetrics(Font f) {
        return FontDesignMetrics.getMetrics(f);
    }

    public Rectangle getClipBounds() {
        return m_clip == null ? null : new Rectangle(m_clip);
    }

    public void clipRect(int x, int y, int width, int height) {
        Rectangle r = new Rectangle(x, y, width, height);
        m_clip = m_clip == null ? r : m_clip.intersection(r);
    }

    public void setClip(int x, int y, int width, int height) {
        m_clip = new Rectangle(x, y, width, height);
    }

    public Shape getClip() {
        return getClipBounds();
    }

    public void setClip(Shape clip) {
        m_clip = clip == null ? null : clip.getBounds();
    }

    public void clip(Shape s) {
        Rectangle r = s.getBounds();
        clipRect(r.x, r.y, r.width, r.height);
    }

    public void translate(int x, int y) {
        m_transform.translate(x, y);
        if (m_clip != null) {
            m_clip.translate(-x, -y);
        }
    }

    public void translate(double tx, double ty) {
        translate((int) tx, (int) ty);
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void clearRect(int x, int y, int width, int height) {
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void drawOval(int x, int y, int width, int height) {
    }

    public void fillOval(int x, int y, int width, int height) {
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    }

    public void drawString(String str, int x, int y) {
    }

    public void drawString(String str, float x, float y) {
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
    }

    public void drawGlyphVector(GlyphVector g, float x, float y) {
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            Color bgcolor, ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        return true;
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
    }

    public void draw(Shape s) {
    }

    public void fill(Shape s) {
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        return (onStroke ? m_stroke.createStrokedShape(s) : s).intersects(rect);
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return m_component.getGraphicsConfiguration();
    }

    public void setComposite(Composite comp) {
        m_composite = comp;
    }

    public Composite getComposite() {
        return m_composite;
    }

    public void setPaint(Paint paint) {
        m_paint = paint;
        if (paint instanceof Color) {
            m_color = (Color) paint;
        }
    }

    public Paint getPaint() {
        return m_paint;
    }

    public void setStroke(Stroke s) {
        m_stroke = s;
    }

    public Stroke getStroke() {
        return m_stroke;
    }

    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        m_hints.put(hintKey, hintValue);
    }

    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return m_hints.get(hintKey);
    }

    public void setRenderingHints(Map<?, ?> hints) {
        m_hints = new RenderingHints(null);
        m_hints.putAll(hints);
    }

    public void addRenderingHints(Map<?, ?> hints) {
        m_hints.putAll(hints);
    }

    public RenderingHints getRenderingHints() {
        return (RenderingHints) m_hints.clone();
    }

    public void rotate(double theta) {
        m_transform.rotate(theta);
    }

    public void rotate(double theta, double x, double y) {
        m_transform.rotate(theta, x, y);
    }

    public void scale(double sx, double sy) {
        m_transform.scale(sx, sy);
    }

    public void shear(double shx, double shy) {
        m_transform.shear(shx, shy);
    }

    public void transform(AffineTransform tx) {
        m_transform.concatenate(tx);
    }

    public void setTransform(AffineTransform tx) {
        if (m_clip != null) {
            m_clip.translate((int) (m_transform.getTranslateX() - tx.getTranslateX()),
                    (int) (m_transform.getTranslateY() - tx.getTranslateY()));
        }
        m_transform = new AffineTransform(tx);
    }

    public AffineTransform getTransform() {
        return new AffineTransform(m_transform);
    }

    public void setBackground(Color color) {
        m_background = color;
    }

    public Color getBackground() {
        return m_background;
    }

    public FontRenderContext getFontRenderContext() {
        return new FontRenderContext(null, false, false);
    }
}
