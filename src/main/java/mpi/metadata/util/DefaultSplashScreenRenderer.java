package mpi.metadata.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Splash layout: the image inset by the border, with a 30-pixel strip below it for the progress
 * bar and message, all over a fill of the border paint.
 */
public class DefaultSplashScreenRenderer
    implements SplashScreenRenderer
{
    private ImageIcon image = 
        new ImageIcon(DefaultSplashScreenRenderer.class.getResource("/mpi/metadata/util/resources/default_splash.gif"));
    private Font messageFont = new Font("Dialog", Font.PLAIN, 10);
    /**
     * -1 means no known progress. Any value of 0 or below shows a full-width animated bar instead
     * of a filled fraction.
     */
    private int progress = -1;
    private String message = "";
    private int border = 0;
    private Paint borderPaint = Color.black;
    /**
     * Counts drawProgress calls since the last setProgress. Each call moves the gradient 3 pixels
     * to the right.
     */
    private int counter = 0;
    private String version;
	private String build;
    private String builddate;
    private static Font vfont = new Font("Dialog", Font.PLAIN, 50);
    private static Font bfont = new Font("Dialog", Font.BOLD, 12);
    private static Color vcolor = new Color(255,100,0);
    private static Color scolor = new Color(200,200,200,200);
    
    /**
     * Creates a new DefaultSplashScreenRenderer object.
     */
    public DefaultSplashScreenRenderer()
    {
        super();
    }

    /**
     * Creates a new DefaultSplashScreenRenderer object using an image
     *
     * @param image the image
     */
    public DefaultSplashScreenRenderer(ImageIcon image)
    {
        super();
        this.image = image;
    }

    /**
     * Draws the background image of the splash.
     *
     * @param g the graphics object
     */
    public void drawBackgroundImage(Graphics g)
    {
        Dimension size = getSize();
        Graphics2D g2 = (Graphics2D)g;

        g2.setPaint(borderPaint);
        g2.fill(new Rectangle2D.Double(0,0, size.width, size.height));

        g2.drawImage(image.getImage(), border, border, new JPanel());
    }

    /**
     * Draws the progress bar and message on the splash screen using the
     * specified graphics object.
     *
     * @param g the graphics object
     */
    public void drawProgress(Graphics g)
    {
        counter++;
        Dimension size = getSize();
        Graphics2D g2 = (Graphics2D)g;

        g2.setColor(Color.black);

        int x = border;
        int y = border + image.getIconHeight();
        int w = image.getIconWidth();
        // Height of the strip below the image. For example, with border 0 and a 100-pixel-high
        // image the size is 130, so h = 30.
        int h = (int)size.getHeight()- border - y;
		
        g2.fill(new Rectangle2D.Double(x,y, w, h));
        
		g2.setColor(Color.darkGray);
        g2.fill(new Rectangle2D.Double(x+8, y+8, w-16, 4));
        
        g2.setColor(Color.orange);
        
        if (progress > 0) {
        		// Multiply before dividing so integer division does not round small fractions to
        		// 0. For example, w = 200 and progress 50 give 184 * 50 / 100 = 92 pixels.
        		int p = ((w-16)*progress/100);
        		
        		// After more than 20 redraws without a progress update, the filled part switches
        		// from plain orange to the moving gradient.
        		if(counter > 20) {
	        		GradientPaint gp = new GradientPaint(
				    	new Point(x+8+counter*3, y+8), Color.orange,
				    	new Point(x+8+8+counter*3, y+8+1), Color.gray,
				    	true);
                    
			        g2.setPaint(gp);
			    }
        		
            g2.fill(new Rectangle2D.Double(x+8, y+8, p, 4));
        } else {
            // Cyclic gradient repeating every 8 pixels. Its start shifts with counter, so repeated
            // redraws animate the bar.
            GradientPaint gp = new GradientPaint(
		    	new Point(x+8+counter*3, y+8), Color.orange,
		    	new Point(x+8+8+counter*3, y+8+1), Color.gray,
		    	true);
            
	        g2.setPaint(gp);
            g2.fill(new Rectangle2D.Double(x+8, y+8, w-16, 4));
        }
        
        g2.setColor(Color.white);
        g2.setFont(messageFont);
        g2.drawString(message, x+8, y+26);
    }

    public void drawVersionInformation(Graphics g)
    {    	
    	Graphics2D g2 = (Graphics2D)g;
    	
    	// Nothing is drawn unless a version is set. The version is drawn first in translucent grey
    	// 5 pixels lower right as a shadow. A null build or date prints as "null".
    	if(getVersion() != null) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);    		
    		g2.setFont(vfont);
			g2.setColor(scolor);
			g2.drawString(getVersion(), 25, 165);
			g2.setColor(vcolor);
			g2.setFont(vfont);
			g2.drawString(getVersion(), 20, 160);
			g2.setFont(bfont);
			g2.setColor(Color.black);
			g2.drawString("Build: " + getBuild() + " - " + getBuildDate(), 20, 190);
    	}
    }
    
    /**
     * Returns the message displayed on the splash screen while
     * the application loads.
     *
     * @return the current loading message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Sets the message displayed on the splash screen while the
     * application loads.
     *
     * @param message the new loading message
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Returns the current progress shown on the splash screen as a
     * percentage.
     *
     * @return the current progress shown on the splash screen
     */
    public int getProgress()
    {
        return progress;
    }

    /**
     * Sets the current progress shown on the splash screen as a percentage.
     *
     * @param progress the new progress shown on the splash screen
     */
    public void setProgress(int progress)
    {
        // Values above 100 are ignored. Zero and negative values are kept and give the animated
        // bar. Resetting counter restarts the 20-redraw delay before the gradient.
        if (progress <= 100) {
            this.progress = progress;
            counter = 0;
        }
    }

	public void setVersion(String version, String build, String builddate)
    {
    	this.version = version;
		this.build = build;
    	this.builddate = builddate;
    }
    
    public String getVersion()
    {
    	return this.version;
    }
    
    public String getBuild()
    {
    	return this.build;
    }
    
    public String getBuildDate()
    {
    	return this.builddate;
    }
        
    /**
     * Returns the font used to display the loading message.
     *
     * @return the font used to display the loading message
     */
    public Font getProgressFont()
    {
        return messageFont;
    }

    /**
     * Sets the font used to display the loading message.
     *
     * @param font the new font for the loading message
     */
    public void setProgressFont(Font font)
    {
        messageFont = font;
    }

    /**
     * Returns the size of the splash screen.
     *
     * @return the size of the splash screen
     */
    public Dimension getSize()
    {
        int width = 0;
        int height = 0;

        if (image != null) {
            width = image.getIconWidth();
            height = image.getIconHeight();
        }

        // Example: a 300x200 image with border 2 gives 304x234.
        height += 30 + (border * 2);
        width += border * 2;

        return new Dimension(width, height);
    }

    /**
     * Returns the image to be displayed on the splash screen.
     *
     * @return ImageIcon
     */
    public ImageIcon getSplashScreenImage()
    {
        return image;
    }

    /**
     * Set the image to be displayed on the splash screen.
     *
     * @param image the image to be displayed on the splash screen
     */
    public void setSplashScreenImage(ImageIcon image)
    {
        this.image = image;
    }

    /**
     * Returns the size of the border around the splash screen image.
     *
     * @return the size of the border around the splash screen image
     */
    public int getBorderSize()
    {
        return border;
    }

    /**
     * Sets the size of the border to around the splash screen image.
     *
     * @param border the size of the border
     */
    public void setBorderSize(int border)
    {
        this.border = border;
    }

    /**
     * Returns the paint used to paint the border around the splash screen
     * image.
     *
     * @return a Paint object describing the paint to used to paint the border
     *         around the splash screen image.
     */
    public Paint getBorderPaint()
    {
        return borderPaint;
    }

    /**
     * Sets the paint to use to paint the border around the splash screen image.
     *
     * @param paint the paint to use
     */
    public void setBorderPaint(Paint paint)
    {
        this.borderPaint = paint;
    }
}
