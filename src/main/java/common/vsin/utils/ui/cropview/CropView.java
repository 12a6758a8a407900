/*
 * Shows a bitmap turned by quarter turns, scaled to fit and centred, with a dimmed surround and a
 * crop rectangle the user can move, or resize by its corners. buildBitmapMatrix gives the one
 * transform used for drawing and layout. updateCropRect maps the bitmap through it into
 * m_sourceRect and places m_cropRect from the 0..1 ratios or, with a fixed aspect, as the largest
 * centred rect of that aspect; updateCropRatios then writes the ratios back. onTouch picks a
 * corner or the interior on ACTION_DOWN, changes m_cropRect within m_sourceRect on ACTION_MOVE,
 * and clears the drag on ACTION_UP.
 */
package common.vsin.utils.ui.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import common.vsin.geometry.Geometry;
import common.vsin.log.Logger;

// An image cropper view
public class CropView extends View implements View.OnTouchListener
{
    /**
     * The view owns this bitmap: setBitmap recycles the previous one when it is replaced, so
     * callers must not draw a bitmap after handing in another. Drawing, crop updates and touch
     * handling do nothing while it is null.
     */
    private Bitmap m_bitmap = null;
    
    /** Bounds of the displayed bitmap in view coordinates */
    private final Rect m_sourceRect = new Rect();

    /** Crop bounds properties */
    private final Rect m_cropRect = new Rect();

    /** Linear crop area bound properties */
    public float cropLeft = 0;
    /**
     * With cropLeft, these are fractions of m_sourceRect's width and height, where 0 and 1 are its
     * edges. updateCropRatios rewrites them from m_cropRect, and updateCropRect reads them back
     * when the aspect is not fixed; e.g. cropLeft 0.25 on a 480 px wide image starting at x 0 puts
     * the left edge at 120.
     */
    public float cropRight = 1;
    public float cropTop = 0;
    public float cropBottom = 1;
    
    /**
     * buildBitmapMatrix rotates by this times -90 degrees and uses only its parity to decide
     * whether width and height swap; rotateLeft keeps it in 0..3, while setRotationQuarters stores
     * any value as given.
     */
    public int rotationQuarters = 0;
    
    /**
     * Refreshed only by updateCropRect and setCropRatios, never during a drag; fixed-aspect corner
     * drags pass it to Geometry.computeIntersection.
     */
    private final Point m_cropCenter = new Point();
    
    /** Crop move state */
    private int m_dragMode = 0;
    
    /** Sizes should be initialized once */
    private boolean m_sized = false;
    
    /**
	 * Sizes used to draw crop handles and corners
	 */
    private int m_handleLength = 0;
    /**
     * Pixel sizes set once by initSizes; handle lines are longer and thicker than corner lines, so
     * in onDraw each handle shows as a border around its corner line.
     */
    private int m_cornerLength = 0;
    private int m_handleStroke = 0;
    private int m_cornerStroke = 0;
  
    /** Paints used to draw current crop window */
    private final Paint m_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_activeBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_activeHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    
    /** Width/height */
    private float m_aspect = 1f;
    
    /** Use fixed aspects in touch processing */
   private boolean m_bFixedAspect = false;
   /** Skip crop rect recalculation on layout */
   private boolean m_bKeepCropRect = false;
    
    /**
     * Clamped into m_sourceRect like every touch; corner drags overwrite it with the new corner
     * position, so the next ACTION_MOVE measures its shift from the corner rather than from the
     * finger.
     */
    private final Point m_lastTouch = new Point(0, 0);

	/**
	 * Values of m_dragMode; 0 means no drag, the state after ACTION_UP, after confirm, and after a
	 * touch that hits neither a corner nor the rect.
	 */
	private static final int CROP = 1;
	private static final int TOP_LEFT = 2;
	private static final int TOP_RIGHT = 3;
	private static final int BOTTOM_LEFT = 4;
	private static final int BOTTOM_RIGHT = 5;

	/**
	 * The view is its own touch listener, so touches reach onTouch. Before layout the width is
	 * usually 0, so initSizes returns without marking sizes done and onLayout and onDraw retry it.
	 */
	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		setOnTouchListener(this);

    	m_borderPaint.setColor(Color.WHITE);
    	m_activeBorderPaint.setColor(0xFF0EA1FE);
    	
    	m_handlePaint.setColor(0xFF202020);
    	m_activeHandlePaint.setColor(0xFF0EA1FE);
    	
    	// Crop corner color
    	m_cornerPaint.setColor(0xFF606060);
    	
    	m_borderPaint.setStyle(Paint.Style.STROKE);
    	m_activeBorderPaint.setStyle(Paint.Style.STROKE);
		
		initSizes();
	}

	/** Returns a distance defined by Chebyshev metric */
	private static int chebyshevDistance(int x1, int y1, int x2, int y2) {
		// The larger axis distance, so the area within a distance d of a point is a square rather
		// than a circle; e.g. from (10,3) to (0,0) it is 10.
		return Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
	}
	
    /** Fits crop rect width/height to the aspect */
    private void fitToAspect( Point out )
    {
        // Computes, without changing m_cropRect, the largest size of ratio m_aspect inside the
        // current crop rect by shrinking the long side. For 400x200 at aspect 1, 400/200 = 2 > 1,
        // so width becomes 400 * (1 * 200 / 400) = 200 and out is (200, 200); a 200x400 rect takes
        // the else branch and also gives (200, 200). The adjust methods skip zero-sized rects
        // before calling this.
        if( out == null )
        	return;

        int newW = m_cropRect.width();
        int newH = m_cropRect.height();

        // window is wide-ish
        if((float) newW / newH > m_aspect)
		{
			// keep current height and it's aspect
            newW = (int) (newW * (m_aspect * newH / newW));
		}
        // window is tall-ish
		else
		{
			// keep current width and it's aspect
            newH = (int) (newH * ((float) newW / newH / m_aspect));
		}

        out.x = newW;
        out.y = newH;
   }

    /**
     * Each helper moves only the two edges that meet at the named corner; moveTopLeft and
     * growBottomRight applied with the same delta translate the whole rect, as the CROP drag does.
     */
    private static void moveTopLeft(Rect r, int dx, int dy) {
        r.left += dx;
        r.top += dy;
    }

    private static void moveTopRight(Rect r, int dx, int dy) {
        r.right += dx;
        r.top += dy;
    }

    private static void moveBottomLeft(Rect r, int dx, int dy) {
        r.left += dx;
        r.bottom += dy;
    }

    private static void growBottomRight(Rect r, int dx, int dy) {
        r.right += dx;
        r.bottom += dy;
    }
	
    // Check if rect sizes and position are positive and valid
    private boolean isValidRect( Rect r ) {
        // Passes only an ordered rect whose sides both exceed twice the handle length plus 4 px,
        // so opposite handles do not overlap; with m_handleLength 30 each side must be over 64.
        // Corner drags reject any step that fails this.
        int dx = Math.abs(r.right - r.left);
        int dy = Math.abs(r.bottom - r.top);
        
        final int crossLength = 2 * m_handleLength + 4;
        
        return dx > crossLength && dy > crossLength && r.left <= r.right && r.top <= r.bottom;
    }
    
	
    /** Builds a transform matrix to transform source image to display view size */
    private Matrix buildBitmapMatrix()
    {
    	// Steps apply in order: centre the bitmap on the origin, rotate it, shift by half the
    	// rotated size to bring its top-left to the origin, scale uniformly to fit, then centre it
    	// in the view. For an 800x600 bitmap with one quarter turn in a 480x800 view the rotated
    	// size is 600x800, the scale is min(0.8, 1.0) = 0.8, the page is 480x640, and it is
    	// shifted down by 80. It returns null without a usable bitmap.
    	if( m_bitmap == null || m_bitmap.getWidth() == 0 || m_bitmap.getHeight() == 0 ) return null;
		
		final Matrix m = new Matrix();
		
		final int bitmapWidth = m_bitmap.getWidth();
		final int bitmapHeight = m_bitmap.getHeight();
		
		// Center the bitmap
		m.setTranslate(-bitmapWidth / 2 , -bitmapHeight / 2);
		// Rotate by 90 * N degrees counter clock wise ( N < 4 )
		m.postRotate(rotationQuarters * -90);
		// Move the bitmap back
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		
		final int rotatedWidth = rotationQuarters % 2 == 0 ? bitmapWidth : bitmapHeight;
		final int rotatedHeight = rotationQuarters % 2 == 0 ? bitmapHeight : bitmapWidth;
		
		m.postTranslate(rotatedWidth / 2, rotatedHeight / 2);
		
		// Scale the bitmap to fit (best) in the view
		final float scaleToFit = Math.min((float) viewWidth / rotatedWidth, (float) viewHeight / rotatedHeight);
		m.postScale(scaleToFit, scaleToFit);
		
		// Center the bitmap in the view
		final int pageWidth = (int) (rotatedWidth * scaleToFit);
		final int pageHeight = (int) (rotatedHeight * scaleToFit);
		
		m.postTranslate((viewWidth - pageWidth) / 2, (viewHeight - pageHeight) / 2);
		
		return m;

    }
	
	/**
	 * Initializes all visual parameters that needed for crop rect visual representation
	 */
	private synchronized void initSizes() {
		// The body runs once, the first time the view has a non-zero size. Strokes and lengths
		// scale with the short side against a 480 px reference, each with a minimum; for a 480 px
		// short side the border is 3, active border 6, corner stroke 10, handle stroke 14, corner
		// length 26 and handle length 30. Later size changes do not resize the frame.
		if( m_sized == false )
    	{
			final int viewWidth = getWidth();
			final int viewHeight = getHeight();
			
        	if(viewWidth == 0 || viewHeight == 0)
        		return;

    		// Border stroke should be 3/480 of view short side
    		int sideStroke = Math.max( 1, Math.min(viewWidth, viewHeight) * 3 / 480);
        	m_borderPaint.setStrokeWidth(sideStroke);
        	
    		sideStroke = Math.max( 3, Math.min(viewWidth, viewHeight) * 6 / 480);
    		m_activeBorderPaint.setStrokeWidth(sideStroke);
    		
    		// Crop frame corner stroke should be 10/480 of view short side
    		int cornerStroke = Math.max( 5, Math.min(viewWidth, viewHeight) * 10 / 480);
    		// Corner stroke is kept even
    		if( cornerStroke % 2 != 0 ) ++cornerStroke;
    		
    		// An even corner stroke makes cornerStroke / 2 exact in onDraw's centering shift; e.g.
    		// a 720 px short side gives 15, raised to 16.
    		m_cornerPaint.setStrokeWidth(cornerStroke);
    		
    		// Crop handle stroke should be 14/480 of view short side
    		int handleStroke = Math.max( 7, Math.min(viewWidth, viewHeight) * 14 / 480);
    		// Difference between handle and corner strokes is kept even
    		if( (handleStroke - cornerStroke ) % 2 != 0 ) ++handleStroke;
    		// An even stroke difference lets the handle stick out by the same whole number of
    		// pixels on each side of the corner line; at 720 px the handle stroke is 21, raised to
    		// 22, so the difference is 6.
    		m_handlePaint.setStrokeWidth(handleStroke);
    		m_activeHandlePaint.setStrokeWidth(handleStroke);
    		
    		// Corner length should be 26/480 of view short side
    		m_cornerLength = Math.max( 13, Math.min(viewWidth, viewHeight) * 26 / 480);
    		// Handle length is the corner length plus the stroke difference
    		m_handleLength = m_cornerLength + handleStroke - cornerStroke;
    		
    		
    		m_handleStroke = handleStroke;
    		m_cornerStroke = cornerStroke;
 
    		m_sized = true;
    	}
	}
	
    /** Corrects crop rect top-left corner */
   private synchronized void adjustTopLeft() {
        // After a fixed-aspect top-left drag, trims the rect to the size fitToAspect gives by
        // moving only the top-left corner, so the bottom-right stays put; e.g. 400x200 at aspect 1
        // gives pads (200, 0) and the left edge moves right by 200.
        if( m_cropRect == null || m_cropRect.width() == 0 || m_cropRect.height() == 0 )
        	return;

		final Point newSize = new Point();
		fitToAspect( newSize );
        
        int nPadX = m_cropRect.width() - newSize.x;
        int nPadY = m_cropRect.height() - newSize.y;
        moveTopLeft(m_cropRect, nPadX, nPadY);
    }

    /** Corrects crop rect top-right corner */
    private synchronized void adjustTopRight() {    	
        // Same trim anchored at the bottom-left: the right edge moves left by the horizontal pad,
        // hence the negated X, and the top moves down.
        if( m_cropRect == null || m_cropRect.width() == 0 || m_cropRect.height() == 0 )
        	return;

		final Point newSize = new Point();
		fitToAspect( newSize );
        
        int nPadX = m_cropRect.width() - newSize.x;
        int nPadY = m_cropRect.height() - newSize.y;
        moveTopRight(m_cropRect, -nPadX, nPadY);
    }

    /** Corrects crop rect bottom-left corner */
    private synchronized void adjustBottomLeft() {
        // Anchored at the top-right: the left edge moves right and the bottom moves up, hence the
        // negated Y.
        if( m_cropRect == null || m_cropRect.width() == 0 || m_cropRect.height() == 0 )
        	return;

		final Point newSize = new Point();
		fitToAspect( newSize );

		final int nPadX = m_cropRect.width() - newSize.x;
        final int nPadY = m_cropRect.height() - newSize.y;
        moveBottomLeft(m_cropRect, nPadX, -nPadY);
    }

    /** Corrects crop rect bottom-right corner */
    private synchronized void adjustBottomRight() {    
        // Anchored at the top-left: both pads are negated so the right and bottom edges move
        // inward.
        if( m_cropRect == null || m_cropRect.width() == 0 || m_cropRect.height() == 0 )
        	return;
    	

        final Point newSize = new Point();
		fitToAspect( newSize );

		final int nPadX = m_cropRect.width() - newSize.x;
        final int nPadY = m_cropRect.height() - newSize.y;
        growBottomRight(m_cropRect, -nPadX, -nPadY);    
    }
    
    
    /** Recalculate crop rect coordinates according to up-to-date coordinates and view size */
    public final void updateCropRect() {
    	// Do nothing if bitmap is absent
        if( m_bitmap == null || m_bitmap.getWidth() == 0 || m_bitmap.getHeight() == 0 )
    	        return;

       // m_sourceRect is refreshed first because both placements below are relative to it. This
       // method does not invalidate; its callers do.
       final Matrix bitmapOrientation = buildBitmapMatrix();
       
       final int bitmapWidth = m_bitmap.getWidth();
       final int bitmapHeight = m_bitmap.getHeight();
       
       final RectF screenRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
       bitmapOrientation.mapRect(screenRect);
       
       m_sourceRect.set((int) screenRect.left, (int) screenRect.top, (int) screenRect.right, (int) screenRect.bottom);

      // A zero aspect stops here, with m_sourceRect updated but m_cropRect and the ratios
      // unchanged, whether or not the aspect is fixed.
      if( m_aspect == 0 || m_bitmap == null || m_bitmap.getWidth() == 0 ) 
        	return;

       // With a fixed aspect the stored ratios are ignored and the crop is reset to the largest
       // centred rect of that aspect; e.g. an 800x400 source at aspect 1 gets 200 px of padding
       // left and right, leaving a 400x400 crop.
       if( m_bFixedAspect )
       {
           // Height and width of screen rectangle
        float screenHeight = m_sourceRect.height();
        float screenWidth = m_sourceRect.width();

        int horPadding = 0;
        int verPadding = 0;

        // If real crop aspect differs from desired one
       if( screenWidth /screenHeight != m_aspect )
       {
           // Pads the side that is too long for the aspect equally on both ends; for example, a
           // 300x600 source at aspect 1 gets 150 px of padding above and below.
           if( screenWidth / screenHeight < m_aspect )
               verPadding = (int)((screenHeight - screenWidth / m_aspect) / 2 );
           else 
               horPadding = (int)((screenWidth- screenHeight * m_aspect) / 2);
       }

       m_cropRect.set(m_sourceRect.left + horPadding, m_sourceRect.top + verPadding, m_sourceRect.right - horPadding, m_sourceRect.bottom - verPadding);
		   
        java.lang.String sSpecAspect = "m_aspect is " + m_aspect + ", rea aspect is " + ((float)m_cropRect.width()) / ((float)m_cropRect.height());
        Logger.debug("CropView");
        
        java.lang.String sSizes = "crop rect size is [" + m_cropRect.width() + ", " + m_cropRect.height() + "]; source rect size is [" + screenWidth + ", " + screenHeight + "]";
        Logger.debug("CropView");
        
       }
        else
       {
        // Set current crop border coordinates according to current crop ratios 
        final int cropLeft = (int) (m_sourceRect.left + this.cropLeft * m_sourceRect.width());
        // The ratios are turned back into pixels within the current source bounds, so the crop
        // keeps its proportions of the displayed image when its on-screen size changes; e.g.
        // cropRight 0.75 on a source starting at x 40 with width 400 gives 40 + 300 = 340.
        final int cropRight = (int) (m_sourceRect.left + this.cropRight * m_sourceRect.width());        
        final int cropTop = (int) (m_sourceRect.top + this.cropTop * m_sourceRect.height());
        final int cropBottom = (int) (m_sourceRect.top + this.cropBottom * m_sourceRect.height());

        m_cropRect.set(cropLeft, cropTop, cropRight, cropBottom);        		
        java.lang.String sCoords = "keep aspects == NO. coords are = [" + m_cropRect.left + ", " +m_cropRect.top + ", " + m_cropRect.right + ", " + m_cropRect.bottom + "]; proportions are [" + this.cropLeft + ", " +this.cropTop + ", " + this.cropRight + ", " + this.cropBottom + "]";
        Logger.debug("CropView");
       }
              
	   // The centre and ratios are refreshed last so they match the rect just placed; in the
	   // fixed-aspect case this replaces the ratios with those of the new centred rect.
	   m_cropCenter.set(m_cropRect.centerX(), m_cropRect.centerY());

    // Synchronize crop rect ratios and border coordinates
     updateCropRatios();
    }

    /** Synchronizes ratios with up-to-date coordinates */
    private void updateCropRatios() {
        // Shifts copies of both rects so the source's top-left is the origin, then divides the
        // crop edges by the source size; e.g. a source at (40,80) of width 400 and a crop left of
        // 140 give (140-40)/400 = 0.25. A zero-sized source, as before the first updateCropRect,
        // leaves the ratios unchanged.
        if( m_sourceRect == null || m_cropRect == null )
        	return;
        
        final Rect sourceRectCopy = new Rect(m_sourceRect);
        final Rect cropRectCopy = new Rect(m_cropRect);
        
        sourceRectCopy.offset(-m_sourceRect.left, -m_sourceRect.top);
        cropRectCopy.offset(-m_sourceRect.left, -m_sourceRect.top);
        
        final int width = sourceRectCopy.width();
        final int height = sourceRectCopy.height();
        
        if(width == 0 || height == 0) {
        	return;
        }

    	cropLeft = (float) cropRectCopy.left / width;
    	cropRight = (float) cropRectCopy.right / width;
    	
    	cropTop = (float) cropRectCopy.top / height;
    	cropBottom = (float) cropRectCopy.bottom / height;
    }

    /************************************************
     * 
     * Public methods, specific to CropView class
     * 
     ***********************************************/
 
    /** Set aspect ratio */
    public final void setAspectRatio( float aspect ) {
        // Only stores the value; m_cropRect is not reshaped until updateCropRect runs (from
        // onLayout, a rotation or setBitmap) or a fixed-aspect corner drag calls an adjust method.
        m_aspect = aspect;
        invalidate();
    }
    
    /** Set crop border ratios, each clamped to 0..1 */
    public final void setCropRatios( float left, float right, float top, float bottom) {
    	// Each value is clamped to 0..1 and the far edge is raised to at least the near one, so
    	// left 0.6 and right 0.4 become 0.6 and 0.6, a zero-width crop. Before the first
    	// updateCropRect the source is empty, so the rect lands at (0,0) with no size,
    	// updateCropRatios keeps the stored ratios, and a later updateCropRect without a fixed
    	// aspect rebuilds the rect from them.
    	left = Math.max(0, Math.min( 1, left ));
    	right = Math.max(0, Math.min(1, Math.max(left, right)));
    	
    	top = Math.max(0, Math.min( 1, top ));
    	bottom = Math.max(0, Math.min( 1, Math.max(top, bottom) ));
    	
    	cropLeft = left;
    	cropRight = right;
    	
    	cropTop = top;
    	cropBottom = bottom;
    	
        final int width = m_sourceRect.width();
        final int height = m_sourceRect.height();
        
        final int cropLeft = (int) (width * left);
        final int cropRight = (int) (width * right);
        
        final int cropTop = (int) (height * top);
        final int cropBottom = (int) (height * bottom);
        
        m_cropRect.set(m_sourceRect.left + cropLeft, m_sourceRect.top + cropTop, m_sourceRect.left + cropRight, m_sourceRect.top + cropBottom);
        
        m_cropCenter.set(m_cropRect.centerX(), m_cropRect.centerY());
        
        updateCropRatios();
        
        invalidate();
    }
    
    
    /** Set rotation, in quarters, 0 - head up, 1 - head right, 2 - head down, 3 - head left */
    public final void setRotationQuarters( int nQuarters ) {
    	// Recomputes the source and crop for the new orientation, from the ratios or, with a fixed
    	// aspect, as the centred rect.
    	rotationQuarters = nQuarters;
    	updateCropRect();
    	invalidate();
    }
    
    /** Set new bitmap in the container */
    public final void setBitmap( Bitmap newBitmap, boolean bKeepCropRect ) {
    	// The keep flag is stored first because it controls whether later onLayout calls recompute
    	// the crop; a non-null bitmap still gets updateCropRect here. The previous bitmap is
    	// recycled before the new one is stored.
    	m_bKeepCropRect = bKeepCropRect;
    	
        if( m_bitmap != null ) {
        	m_bitmap.recycle();
        	m_bitmap = null;
        }

    	m_bitmap = newBitmap;
        if( m_bitmap != null ) updateCropRect();
        
        invalidate();
    }
    
    /** Confirms the crop: ends any drag and brings the ratios up to date with the crop rect */
    public final void confirm() {
        // With the drag mode cleared, onDraw uses the inactive border and handle paints again.
        m_dragMode = 0;
        updateCropRatios();
        invalidate();
    }

    /** Set if crop should be aspect-restained */
   public final void setFixedAspect( boolean bFixedAspect ) {
    	// Like setAspectRatio, this takes effect only at the next updateCropRect or corner drag.
    	m_bFixedAspect = bFixedAspect;
    	invalidate();
   }
   
   public final void rotateLeft() {
   	// For values in 0..3, mapping 0 to 4 before subtracting keeps the result in 0..3: 0 becomes 3,
   	// 3 becomes 2, and so on.
   	if(rotationQuarters == 0) {
   		rotationQuarters = 4;
   	}
   	
   	rotationQuarters = (rotationQuarters - 1) % 4;
   	if( m_bitmap != null ) updateCropRect();
   	invalidate();
   }
   
   @Override
   protected void onDraw(Canvas canvas) {
	   if(m_bitmap == null || m_bitmap.getWidth() == 0 || m_bitmap.getHeight() == 0)
		   return;
	   
	   // Retried on each frame until it succeeds once.
	   initSizes();
		    
	   final int bitmapWidth = m_bitmap.getWidth();
      final int bitmapHeight = m_bitmap.getHeight();
		
	   final Matrix m = buildBitmapMatrix();
	   final Paint bitmapPaint = new Paint();
	   // The whole image is drawn faint at alpha 100 and then drawn again at alpha 155 clipped to
	   // the crop rect, so the crop area looks brighter than its surround.
	   bitmapPaint.setAlpha(100);
	   bitmapPaint.setFilterBitmap(true);

	   canvas.drawBitmap(m_bitmap, m, bitmapPaint);

	   // TODO: Create methods to convert points from source image coordinates to displayed coordinates and vice versa to avoid bitmap matrix every time
	   final RectF screenRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
   	   m.mapRect(screenRect);
		
	   // m_sourceRect is refreshed from the same matrix on every frame, so touch clamping uses the
	   // bounds last drawn even when the keep flag made onLayout skip updateCropRect.
	   m_sourceRect.set((int) screenRect.left, (int) screenRect.top, (int) screenRect.right, (int) screenRect.bottom);


		final int left = m_cropRect.left;
		final int right = m_cropRect.right;
		
		final int top = m_cropRect.top;
		final int bottom = m_cropRect.bottom;
	   
		// Save and restore limit the clip to the second bitmap draw, so the border and handles
		// drawn later are not clipped.
		canvas.save();
	   	
		canvas.clipRect(m_cropRect);
	   
		bitmapPaint.setAlpha(155);
		canvas.drawBitmap(m_bitmap, m, bitmapPaint);
	   	
		canvas.restore();
	   
		// The border uses the active paint only while the whole rect is being dragged.
		canvas.drawRect(m_cropRect, m_dragMode == CROP ? m_activeBorderPaint : m_borderPaint);
		   
		// Each handle is two segments of m_handleLength pointing into the rect from a corner, each
		// starting half a stroke outside the edge so the thick lines cover the corner point; a
		// corner's handle uses the active paint while that corner is dragged.
		int centeringShift = m_handleStroke / 2;        
		final int smallInset = 0;
		
		canvas.drawLine(left  - centeringShift, top + smallInset, left - centeringShift + m_handleLength, top + smallInset, m_dragMode == TOP_LEFT ? m_activeHandlePaint : m_handlePaint);
		canvas.drawLine(left + smallInset, top - centeringShift, left + smallInset, top - centeringShift + m_handleLength, m_dragMode == TOP_LEFT ? m_activeHandlePaint : m_handlePaint );
		
		canvas.drawLine(right + centeringShift, top + smallInset , right + centeringShift - m_handleLength, top + smallInset, m_dragMode == TOP_RIGHT ? m_activeHandlePaint : m_handlePaint );
		canvas.drawLine(right + smallInset, top - centeringShift, right + smallInset, top - centeringShift + m_handleLength, m_dragMode == TOP_RIGHT ? m_activeHandlePaint : m_handlePaint );
		
		// TODO: make a more straightforward algorithm to draw crop handles
		canvas.drawLine(left - centeringShift, bottom + smallInset, left - centeringShift + m_handleLength, bottom + smallInset, m_dragMode == BOTTOM_LEFT? m_activeHandlePaint : m_handlePaint );
		canvas.drawLine(left + smallInset, bottom + centeringShift, left + smallInset, bottom + centeringShift - m_handleLength, m_dragMode == BOTTOM_LEFT ? m_activeHandlePaint : m_handlePaint );
		
		canvas.drawLine(right + centeringShift, bottom + smallInset, right + centeringShift - m_handleLength, bottom + smallInset, m_dragMode == BOTTOM_RIGHT ? m_activeHandlePaint : m_handlePaint );
		canvas.drawLine(right + smallInset, bottom + centeringShift, right + smallInset, bottom + centeringShift - m_handleLength, m_dragMode == BOTTOM_RIGHT ? m_activeHandlePaint : m_handlePaint );
		
		// Corner lines use their own stroke
		centeringShift = m_cornerStroke / 2;

		// The corner lines repeat the same shapes with the thinner, shorter corner paint and are
		// drawn after the handles, so they lie on top of them.
		canvas.drawLine(left  - centeringShift, top + smallInset, left - centeringShift + m_cornerLength, top + smallInset, m_cornerPaint);
		canvas.drawLine(left + smallInset, top - centeringShift, left + smallInset, top - centeringShift + m_cornerLength, m_cornerPaint);
		
		canvas.drawLine(right + centeringShift, top + smallInset , right + centeringShift - m_cornerLength, top + smallInset, m_cornerPaint);
		canvas.drawLine(right + smallInset, top - centeringShift, right + smallInset, top - centeringShift + m_cornerLength, m_cornerPaint);
		
		canvas.drawLine(left - centeringShift, bottom + smallInset, left - centeringShift + m_cornerLength, bottom + smallInset, m_cornerPaint);
		canvas.drawLine(left + smallInset, bottom + centeringShift, left + smallInset, bottom + centeringShift - m_cornerLength, m_cornerPaint);
		
		canvas.drawLine(right + centeringShift, bottom + smallInset, right + centeringShift - m_cornerLength, bottom + smallInset, m_cornerPaint);
		canvas.drawLine(right + smallInset, bottom + centeringShift, right + smallInset, bottom + centeringShift - m_cornerLength, m_cornerPaint);
   }
   
    /** On change sizes of view */
    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        // With m_bKeepCropRect set, m_cropRect keeps its view coordinates from before the layout;
        // otherwise it is rebuilt from the ratios or the aspect. initSizes is independent of
        // updateCropRect and runs after it.
        super.onLayout(changed, left, top, right, bottom);

        // Recalculate crop rect unless the current one should be kept
        if( m_bKeepCropRect == false ) updateCropRect();

        // Sizes are initialized only once
        initSizes();
        
        if( m_bitmap != null ) invalidate();
    }

    /** Return if view should process the touch */
    @Override
    public synchronized boolean onTouch( View v, MotionEvent event ) {
    	// Returning false when nothing is shown leaves the touch to other handlers; otherwise
    	// every event is consumed and causes a redraw.
    	final int imageWidth = getWidth();
       final int imageHeight = getHeight();
        
    	if( m_bitmap == null || imageWidth == 0 || imageHeight == 0 )
    		return false;
    	
    	final int touchX = (int) event.getX();
    	final int touchY = (int) event.getY();

    	// Normalize touch coordinates according to bitmap drawing sizes
		final int normTouchX = Math.max(m_sourceRect.left, Math.min(m_sourceRect.right - 1, touchX));
		// Touches are clamped into m_sourceRect, with right and bottom exclusive, so a drag past
		// the image acts as if at its edge; e.g. x 900 on a source spanning 0..480 becomes 479.
		final int normTouchY = Math.max(m_sourceRect.top, Math.min(m_sourceRect.bottom - 1, touchY));

    	final Point currentTouch = new Point(normTouchX, normTouchY);

    	// Masking drops the pointer-index bits; only DOWN, MOVE and UP change state, and other
    	// actions just redraw.
    	switch( event.getAction() & MotionEvent.ACTION_MASK ) {
    		case MotionEvent.ACTION_DOWN:
    			 
    			int mode = 0;

    	    	// Skip hit testing if rect is absent
    	        if( m_cropRect != null && imageWidth != 0 && imageHeight != 0 ) {
    	        // A corner is caught when the touch is under handleLength + 2 px from it on both
    	        // axes, e.g. within 31 px for a handle of 30. Corners are tested before the
    	        // interior, in the order top-left, bottom-left, top-right, bottom-right, so on a
    	        // small crop the earlier corner wins; a touch that hits nothing gives mode 0, and
    	        // later moves then leave the rect where it is.
    	        final int crossLength = m_handleLength + 2;

    	        // Left high corner catching test
    	         if( chebyshevDistance(normTouchX, normTouchY, m_cropRect.left, m_cropRect.top) < crossLength ) mode = TOP_LEFT;
    	         else if( chebyshevDistance(normTouchX, normTouchY, m_cropRect.left, m_cropRect.bottom) < crossLength ) mode = BOTTOM_LEFT;
    	         else if( chebyshevDistance(normTouchX, normTouchY, m_cropRect.right, m_cropRect.top) < crossLength ) mode = TOP_RIGHT;
    	         else if( chebyshevDistance(normTouchX, normTouchY, m_cropRect.right, m_cropRect.bottom) < crossLength ) mode = BOTTOM_RIGHT;
    	         else if( normTouchX >= m_cropRect.left && normTouchX <= m_cropRect.right && normTouchY >= m_cropRect.top && normTouchY <= m_cropRect.bottom ) mode = CROP;
    	        }

    	         m_dragMode = mode;
    	         // Save touch point
    	         m_lastTouch.set(normTouchX, normTouchY);

    			break;
    			
    		case MotionEvent.ACTION_MOVE:

    			// Define the shifting
    	        Point shift = new Point( currentTouch.x - m_lastTouch.x, currentTouch.y - m_lastTouch.y );
    	        // Each change is tried on this copy, so m_cropRect changes only when the result
    	        // passes the checks.
    	        final Rect newRect = new Rect( m_cropRect );
    	        
    	            if( m_dragMode == CROP )
    	            {
    	            	// The full move is tried first; if it leaves the source, only its vertical
    	            	// part is tried, then only its horizontal part, so the rect slides along
    	            	// an edge instead of stopping. The second and third tries each undo one
    	            	// axis of the copy.
    	            	newRect.offset(shift.x, shift.y);
		                if( Geometry.containsRect(m_sourceRect, newRect) )
		                {
		    	            moveTopLeft(m_cropRect, shift.x, shift.y);
		    	            growBottomRight(m_cropRect, shift.x, shift.y);
		                }
		                else
		                {
		                	newRect.offset(-shift.x, 0 );
		                	if( Geometry.containsRect(m_sourceRect, newRect) )
		                	{
		    	            moveTopLeft(m_cropRect, 0, shift.y);
		    	            growBottomRight(m_cropRect, 0, shift.y);
		                		
		                	} else {
			                	newRect.offset(shift.x, -shift.y);
			                	if( Geometry.containsRect(m_sourceRect, newRect) )
			                	{
			    	            moveTopLeft(m_cropRect, shift.x, 0);
			    	            growBottomRight(m_cropRect, shift.x, 0);
			                	}		                		
		                	}
		                }
		                
				            // The touch point is saved even when no move fitted, so blocked motion
				            // is dropped rather than applied later.
				            m_lastTouch.set(normTouchX, normTouchY);
		                
    	            }
    	    		else if(m_dragMode == TOP_LEFT)
    	    		{
    	    			// With a fixed aspect, shift goes to Geometry.computeIntersection together
    	    			// with the last touch, the crop centre and the direction (-100 * aspect,
    	    			// -100), whose slope matches the aspect and which points up-left, toward
    	    			// this corner.
    	    			if(m_bFixedAspect) {
    	                    // Recalculate shift vector to retain aspect radio while resizing 
    	    				final int reqX = -(int) (100 * m_aspect);
    	                    Geometry.computeIntersection(m_lastTouch, m_cropCenter, shift, reqX, -100);					 
    	    			}
    	    			
    	    			newRect.left += shift.x;
                    	newRect.top += shift.y;
                    	
                    	// The step applies only if the rect stays above the handle minimum and
                    	// inside the source; adjustTopLeft then trims it to m_aspect with the
                    	// bottom-right corner fixed.
                    	if( isValidRect(newRect) && m_sourceRect.contains(newRect) )
                    	{
                    		moveTopLeft(m_cropRect, shift.x, shift.y);
                    		 if( m_bFixedAspect ) adjustTopLeft();
                            m_lastTouch.set( newRect.left, newRect.top );
                    	}                		
                    	
    	    		}
    	    		else if(m_dragMode == TOP_RIGHT)
    	    		{
    	    			// As for top-left, with the direction (100 * aspect, -100), which points
    	    			// up-right.
    	    			if(m_bFixedAspect) {
    	                    // Recalculate shift vector to retain aspect radio while resizing 
    	    				final int reqX = (int) (100 * m_aspect);
    	                    Geometry.computeIntersection(m_lastTouch, m_cropCenter, shift, reqX, -100);
    	    			} 

                        newRect.right += shift.x;
                    	newRect.top += shift.y;

                    	// Same checks as top-left; adjustTopRight keeps the bottom-left corner
                    	// fixed.
                    	if( isValidRect(newRect) && m_sourceRect.contains(newRect) )
                    	{
                    		moveTopRight(m_cropRect, shift.x, shift.y);
    	    			 if( m_bFixedAspect ) adjustTopRight();
                            m_lastTouch.set( newRect.right, newRect.top );
                    	}
    	    		}
    	    		else if(m_dragMode == BOTTOM_LEFT)
    	    		{

    	    			// As for top-left, with the direction (-100 * aspect, 100), which points
    	    			// down-left.
    	    			if(m_bFixedAspect) {
    	                    // Recalculate shift vector to retain aspect radio while resizing 
    	    				final int reqX = -(int) (100 * m_aspect);
    	                    Geometry.computeIntersection(m_lastTouch, m_cropCenter, shift, reqX, 100);
    	    			} 

                        newRect.left += shift.x;
                    	newRect.bottom += shift.y;
                    	
                    	// Same checks; adjustBottomLeft keeps the top-right corner fixed.
                    	if( isValidRect(newRect) && m_sourceRect.contains(newRect) )
                    	{
                    		moveBottomLeft(m_cropRect, shift.x, shift.y);
    	    			 if( m_bFixedAspect ) adjustBottomLeft();
                            m_lastTouch.set( newRect.left, newRect.bottom );
                    	}                
    	    		}
    	    		else if(m_dragMode == BOTTOM_RIGHT)
    	    		{

    	    			// As for top-left, with the direction (100 * aspect, 100), which points
    	    			// down-right.
    	    			if(m_bFixedAspect) {
    	                    // Recalculate shift vector to retain aspect radio while resizing 
    	    				final int reqX = (int) (100 * m_aspect);
    	                    Geometry.computeIntersection(m_lastTouch, m_cropCenter, shift, reqX, 100);
    	    			} 

                        newRect.right += shift.x;
                    	newRect.bottom += shift.y;
                    	
                    	// Same checks; adjustBottomRight keeps the top-left corner fixed.
                    	if( isValidRect(newRect) && m_sourceRect.contains(newRect) )
                    	{
                    		growBottomRight(m_cropRect, shift.x, shift.y);
    	    			if(m_bFixedAspect) adjustBottomRight();
                    		m_lastTouch.set( newRect.right, newRect.bottom );                		 
						}
               }

    	    	// Synchronize crop rect ratios and border coordinates
		        updateCropRatios();
		        
		        // Any edge beyond m_sourceRect is pulled back to it, so m_cropRect ends every move
		        // inside the displayed image.
		        if( m_sourceRect != null && m_cropRect != null ) {
		        	if( m_cropRect.left < m_sourceRect.left ) m_cropRect.left = m_sourceRect.left;
		        	if( m_cropRect.right > m_sourceRect.right ) m_cropRect.right = m_sourceRect.right;
		        	
		        	if( m_cropRect.top < m_sourceRect.top ) m_cropRect.top = m_sourceRect.top;
		        	if( m_cropRect.bottom > m_sourceRect.bottom ) m_cropRect.bottom = m_sourceRect.bottom;
		        }

    			break;

    		case MotionEvent.ACTION_UP:
    			// Ending the drag brings back the inactive paints; the crop rect and ratios keep
    			// their last values.
    			m_dragMode = 0;
    			break;
    	}
    	
    	invalidate();
    	return true;
    }
}
