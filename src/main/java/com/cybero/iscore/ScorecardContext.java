/*
 * Lets scorecard drawing code make canvas-style calls (colors with alpha, rectangles, lines,
 * circles, arcs, paths and aligned text) that are written as drawing operators into an iText
 * PdfContentByte belonging to a Document. The constructor creates a Helvetica CP1252 font and
 * selects round line caps, and every text call then uses that font at the size last set. Each
 * setStrokeColor or setFillColor call records its alpha and pushes a new graphics state that
 * carries both the current fill and stroke opacities. The path methods beginPath, moveTo, lineTo,
 * addArc and addEllipseInRect only build geometry, and nothing appears until strokePath, fillPath
 * or fillStrokePath paints it.
 */
package com.cybero.iscore;

import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;

import java.awt.Color;

public class ScorecardContext 
{
    private Document				    document;
    private PdfContentByte			    cb;
    private BaseFont                    bf_helv;
    /**
     * Both opacities start fully opaque and are kept here because one PdfGState sets fill and
     * stroke opacity together, so changing one colour must re-send the other's alpha as well.
     */
    private float                       m_alphaStroke = 1f;
    private float                       m_alphaFill = 1f;
    public Scorecard                    scorecard;
    
    public final static int             ALIGN_LEFT      = 0;
    public final static int             ALIGN_CENTER    = 1;
    public final static int             ALIGN_RIGHT     = 2;
    public final static int             LEFT_JUSTIFIED  = ALIGN_LEFT;
    public final static int             CENTERED        = ALIGN_CENTER;
    public final static int             RIGHT_JUSTIFIED = ALIGN_RIGHT;
    
    public ScorecardContext(Scorecard scorecard, Document document, PdfContentByte cb)
    {
        this.scorecard = scorecard;
        this.document = document;
        this.cb = cb;
        
        try
        {

        bf_helv =  BaseFont.createFont("Helvetica", BaseFont.CP1252, false);
        // The alignment constants also select line caps, so ALIGN_CENTER here means round caps
        // (see setLineCap).
        setLineCap(ALIGN_CENTER);
        }
        catch (Exception e)
        {
            Log.e("ScorecardContext", "Exception in constructor(): " + e.getMessage());
        }
        
        // Default text size is 12 points until a MACRO_SET_* method or setFontSize changes it.
        cb.setFontAndSize(bf_helv, 12);
    }

    public void closeDocument()
    {
        document.close();
    }
    
    public void startNewPage()
    {
        document.newPage();
    }

    public void MACRO_SET_SAFE_TEXT()
    {
        setStrokeColor( 0.0,  0.5,  0.0,  1.0);
        setFillColor(  0.0,  0.5,  0.0,  1.0);
    }
    
    public void MACRO_SET_SAFE_LINE()
    {
        setStrokeColor( 0.0,  0.0,  1.0,  1.0);
        setFillColor(  0.0,  0.0,  1.0,  1.0);
    }

    public void MACRO_SET_OUT_COLOR()
    {
        setStrokeColor( 1.0,  0.0,  0.0,  1.0);
        setFillColor(  1.0,  0.0,  0.0,  1.0);
    }
    
    public void MACRO_SET_SKIP_COLOR()
    {
        setStrokeColor( 0.0,  0.0,  0.0,  1.0);
        setFillColor(  0.0,  0.0,  0.0,  1.0);
    }
    
    public void MACRO_SET_BASE_TEXT()
    {
        // Purple of roughly 0.6, 0.196, 0.8 in the 0..1 component range, applied to both text
        // outline and fill, with 6-point text; MACRO_SET_HIT_TYPE_TEXT sets exactly the same
        // style.
        setStrokeColor( 153. / 255.,  50./255., 204./255.,  1.0);
        setFillColor(  153. / 255.,  50./255., 204./255.,  1.0);
        
        setFontSize(6);
    }
    
    public void MACRO_SET_HIT_TYPE_TEXT()
    {
        setStrokeColor( 153. / 255.,  50./255., 204./255.,  1.0);
        setFillColor(  153. / 255.,  50./255., 204./255.,  1.0);
        
        setFontSize(6);
    }   
    public void setFontSize(int size)
    {
        // Sizes below 2 are raised to 2, so setFontSize(0) gives 2-point text.
        if ( size < 2) size = 2;
        cb.setFontAndSize(bf_helv, size);
    }
    
    public void setShadow(double offsetX, double offsetY, int blur) 
    {
        // Shadows are not drawn in PDF output.
    }

    private void setAlpha()
    {
        // A fresh graphics state is built on each colour change, holding both stored alphas.
        PdfGState gs = new PdfGState();
        gs.setFillOpacity(m_alphaFill);
        gs.setStrokeOpacity(m_alphaStroke);
        cb.setGState(gs);
    }
    
    public void setStrokeColor(double red, double green, double blue, double alpha) 
    {
        // Components are given in the 0..1 range; the alpha is also stored so setAlpha can apply
        // it as stroke opacity.
        Color c = new Color( (float)red, (float)green, (float)blue, (float)alpha);
        cb.setColorStroke(c);
        m_alphaStroke = (float)alpha;
        setAlpha();
    }
    
    public void setFillColor(double red, double green, double blue, double alpha) 
    {
        Color c = new Color( (float)red, (float)green, (float)blue, (float)alpha);
        cb.setColorFill(c);
        m_alphaFill = (float)alpha;
        setAlpha();
    }

    private void doFill()
    {
        cb.fill();
    }
    
    private void doStroke()
    {
        cb.stroke();
    }
    
    private void doFillStroke()
    {
        cb.fillStroke();
    }
    
    public void drawFillRect(double x, double y, double w, double h) 
    {
        // Takes a width and height, and the rectangle is filled at once with the current fill
        // colour.
        cb.rectangle((float)x, (float)y, (float)w, (float)h);
        doFill();
    }

    public void drawRect(double x, double y, double w, double h) 
    {
        // Unlike drawFillRect, w and h are read as the far corner's coordinates: drawRect(10, 20,
        // 50, 60) outlines a 40 by 40 box whose corner is at (10, 20).
        cb.rectangle((float)x, (float)y, (float)(w-x), (float)(h-y));
        doStroke();
    }

    
    public void drawLine(double startx, double starty, double endx, double endy) 
    {
        // Builds and strokes its own two-point path right away, so it should not be called while a
        // path from beginPath is still being built.
        cb.moveTo((float)startx, (float)starty);
        cb.lineTo((float)endx, (float)endy);
        doStroke();
    }
    
    public void setLineWidth(double width) 
    {
        cb.setLineWidth((float)width);
    }
    
    public void showTextAtPoint(double x, double y, String text, int alignment) 
    {
        // The text object must be opened and closed around showTextAligned; any alignment other
        // than centre or right is drawn left-aligned with no rotation.
        cb.beginText();
        if ( alignment == ALIGN_CENTER )
        {
            cb.showTextAligned( PdfContentByte.ALIGN_CENTER ,text, (float)x, (float)y, 0);
        }
        else if ( alignment == ALIGN_RIGHT )
        {
            cb.showTextAligned( PdfContentByte.ALIGN_RIGHT ,text, (float)x, (float)y, 0);
        }
        else
        {
            cb.showTextAligned( PdfContentByte.ALIGN_LEFT ,text, (float)x, (float)y, 0);
        }
        cb.endText();
    }
    
    public void beginPath() {
        cb.newPath();
    }
    
    public void strokePath() {
        doStroke();
    }
    
    public void fillPath() {
        doFill();
    }
    
    public void fillStrokePath() {
        doFillStroke();
    }
    
    public void moveTo(double toX, double toY) {
        cb.moveTo((float)toX, (float)toY);
    }
    
    public void lineTo(double toX, double toY) {
        cb.lineTo((float)toX, (float)toY);
    }
    
    public void drawCircle(double x, double y, int radius) {
        // Stroked immediately; fillCircle below is the same but filled.
        cb.circle((float)x, (float)y, (float)radius);
        doStroke();
    }
    
    public void fillCircle(double x, double y, int radius)
    {
        cb.circle((float)x, (float)y, (float)radius);
        doFill();
    }
    
    public void addEllipseInRect(double x, double y, double dx, double dy) {
        // Adds to the current path without painting; the box runs from (x, y) to (x + dx, y - dy),
        // so (10, 100, 20, 30) spans x 10 to 30 and y 70 to 100.
        cb.ellipse((float)x, (float)y, (float)(x + dx), (float)(y - dy));
    }
    
    public void addArc(double x, double y, 
            double radius, double startAngle, double sweepAngle) {
        // The arc lies on a circle centred at (x, y) by passing its bounding square, corners
        // radius away on each side; angles are given in degrees, and the arc is added to the path
        // only.
        cb.arc((float)(x - radius), (float)(y + radius),
                (float)(x + radius), (float)(y - radius),
                (float)startAngle, (float)sweepAngle);
    }    
    
    public void setLineDashed() 
    { 
        // Dash pattern of 3 units drawn, 1 unit gap, starting at phase 0.
        cb.setLineDash(3,1,0);
    }                             
    
    public void setLineSolid()
    {
        // A dash length of 0 selects a solid line.
        cb.setLineDash(0);
    }
    
    /**
     * saveState and restoreState must be called in matching pairs; restoring brings back the
     * colours, opacity, line width and dash in effect at the save.
     */
    public void saveState() { cb.saveState(); }
    
    public void restoreState() { cb.restoreState(); }

    public void setLineCap(int shape) 
    {
        // Reuses the alignment constants: centre selects round caps, right selects projecting
        // square caps, and any other value selects butt caps.
        if ( shape == ALIGN_CENTER )
            cb.setLineCap(PdfContentByte.LINE_CAP_ROUND);
        else if ( shape == ALIGN_RIGHT )
            cb.setLineCap(PdfContentByte.LINE_CAP_PROJECTING_SQUARE);
        else
            cb.setLineCap(PdfContentByte.LINE_CAP_BUTT);
    }
    
}
