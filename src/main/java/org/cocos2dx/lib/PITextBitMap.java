/*
 * Lays out runs of styled text into an ARGB bitmap and passes its pixels to native code. State for
 * each integer tag lives in a static map and is created on first access. Callers add, insert or
 * edit runs and set the font, alignment, spacing and width, then call generate. Layout in
 * computeTextProperty and parseStrs gives each run its x, y and line index and records each line's
 * pixel width in offset_len. Drawing then replays those positions and hands segments that overflow
 * to drawCutlen. One static Paint is shared by all tags.
 */
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.sollera.ios.sxd.PIGameInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public class PITextBitMap {
	
	
	static final int CCTextAlignmentLeft    = 0;
	static final int CCTextAlignmentCenter  = 1;
	static final int CCTextAlignmentRight   = 2;
	 
	static final int DEFAULTCOLOR 			= 0xffffffff;
	/**
	 * Underlines are drawn this many pixels below the text baseline.
	 */
	static final int UNDERLINE_H			= 1;         //add under line
	/**
	 * Upper bound on the laid-out width; computeTextProperty caps both the content width and the
	 * widest-character width at it.
	 */
	static final int DEFAULTWIDTH           = 960;
	static final int DEFAULTHEIGTH          = 640;

	/**
	 * Subtracted from the first baseline and added to the bitmap height in computeTextProperty.
	 */
	static final int  NULL_SPACE            =8;//top area of bitmap 


		
	/**
	 * Per-tag state keyed by String.valueOf(tag); an entry stays until deleteItem removes it.
	 */
	static HashMap<String, PITextSpriteBeans>  globalCollector = new HashMap<String, PITextSpriteBeans> ();
	
	/**
	 * Created by the first generate call and reused for every tag, so its text size and color are
	 * set again before each measure or draw.
	 */
	static Paint paint;

	
	
    /**
     * The overloads without a size clear isSetFontSize, so addStrToList marks the new run as
     * default-sized and setFontSize(tag, size) will later resize it; the explicit-size overloads
     * leave the flag as it is.
     */
    public static void addText(int tag,String str) {
    	instanceBeans(tag).isSetFontSize = false;
    	addText(tag,str, DEFAULTCOLOR, false,instanceBeans(tag).textSize);	
    }
    
    public static void addText(int tag,String str, int fontcolor) {
    	instanceBeans(tag).isSetFontSize = false;
    	addText(tag, str,fontcolor,false,instanceBeans(tag).textSize);
    }
    
    public static void addText(int tag,String str, int fontcolor,float fontsize) {
    	addText(tag, str,fontcolor,false,fontsize);
    }
    
    public static void addText(int tag,String str, int fontcolor, boolean underline) {
    	instanceBeans(tag).isSetFontSize = false;
    	addText(tag, str,fontcolor,underline,instanceBeans(tag).textSize);
    }
    
    public static void addText(int tag,String str, int fontcolor, boolean underline, float font_size) {
    	addStrToList(tag,-1,str,fontcolor,underline,font_size);
    }
    
    
    public static void insertText(int tag,int index, String text) {
    	insertText(tag,index,text, DEFAULTCOLOR, false);
    }
    public static void insertText(int tag,int index, String text, int font_color) {
      	insertText(tag,index, text, font_color, false);
    }
    public static void insertText(int tag,int index, String text, int font_color, boolean u_line) {
    	instanceBeans(tag).isSetFontSize = false;
    	insertText(tag,index,text,font_color,instanceBeans(tag).textSize,u_line);
    }
    public static void insertText(int tag,int index, String text, int font_color,float font_size,boolean u_line) {
    	addStrToList(tag,index,text,font_color,u_line,font_size);
    }
    
    /**
     * An index equal to the run count appends a run with the default color, no underline and the
     * default size. A smaller index replaces only the text and zeroes v_width. Indexes out of
     * range log a warning and change nothing.
     */
    public static void setText(int tag,String text,int index) {
    	int c = instanceBeans(tag).beans.size();
    	if (index < 0 || index > c) {
    		Log.w("PITextBitMap","the arg 'index' of setText() is error");
    		return;
    	}
    	if (c == 0 || (index >= c)) {
    		addText(tag,text);
    	} else {
    		instanceBeans(tag).beans.get(index).setText(text);
    		instanceBeans(tag).v_width = 0;
    	}

    }
    
    /**
     * Each per-run setter logs a warning and does nothing when the index is outside the run list.
     */
    public static void setFontColor(int tag,int fontcolor,int index) {
    	if (index < 0 || index >= instanceBeans(tag).beans.size()) {
    		Log.w("PITextBitMap","the arg 'index' of setFontColor() is error");
    		return;
    	}
    	instanceBeans(tag).beans.get(index).setColor(fontcolor);
    }
    
    public static void setFontSize(int tag,float size, int index) {
    	if (index < 0 || index >= instanceBeans(tag).beans.size()) {
    		Log.w("PITextBitMap","the arg 'index' of setFontSize() is error");
    		return;
    	}
    	instanceBeans(tag).beans.get(index).setFontSize(size);
    }
    
    public static void setUnderline(int tag, boolean underline, int index) {
    	if (index < 0 || index >= instanceBeans(tag).beans.size()) {
    		Log.w("PITextBitMap","the arg 'index' of setUnderline() is error");
    		return;
    	}
    	instanceBeans(tag).beans.get(index).setUnderline(underline);
    }
    
    /**
     * Out-of-range indexes are ignored without a warning; later runs shift down by one.
     */
    public static void removeText(int tag,int index) {
    	if (index < 0 || index >= instanceBeans(tag).beans.size()) {
    		return;
    	}
    	instanceBeans(tag).beans.remove(index);
    }
    
    public static void removeAllText(int tag) {
    	instanceBeans(tag).beans.clear();
    }

    public static void clearAllText(int tag)
    {
		for (int i = 0; i < instanceBeans(tag).beans.size(); i++) {
    		instanceBeans(tag).beans.get(i).setDefault();
    	}
    	instanceBeans(tag).v_width = 0;
    }
    
    public static void setfontName(int tag,String font_name) {
    	instanceBeans(tag).fontName = font_name;
    }
    
    /**
     * Only runs flagged as default-sized follow the new size; runs added with an explicit size
     * keep theirs.
     */
    public static void setFontSize(int tag,float font_size) {
    	instanceBeans(tag).textSize = font_size;
    	for (int i=0; i < instanceBeans(tag).beans.size(); i++) {
    		if (instanceBeans(tag).beans.get(i).IsDefaultFontSize()) {
    			instanceBeans(tag).beans.get(i).setFontSize(font_size);
    		}
    	}
    }
    
    public static void setAlignment_(int tag,int alignmentType) {
    	instanceBeans(tag).alignment = alignmentType;
    }
    
    public static void setLinebreak_(int tag,int linebreak) {
    }
    
    public static void setLineSpacing_(int tag,float linespacing_) {
    	instanceBeans(tag).linespacing = linespacing_;
    }
    
    public static void  setLayoutWidth(int tag,float width) {
    	instanceBeans(tag).v_maxW = width;
    }
    
    /**
     * Raising v_maxW keeps generate(tag), which lays out against v_maxW, from cutting content
     * below the fixed width, unless setLayoutWidth lowers it afterwards.
     */
    public static void  setFixedWidth(int tag,float width) {
    	instanceBeans(tag).fix_width = width;
    	if (width > instanceBeans(tag).v_maxW) {
    		instanceBeans(tag).v_maxW = width;
    	}
    }
    
    public static void generate(int tag) {
    	generate(tag,instanceBeans(tag).v_maxW);
    }
    
    /**
     * Returns false without drawing when the tag has no runs or the layout gives a width below one
     * pixel. Otherwise it lays out, draws every run and sends the pixels to native code. A width
     * of zero or less means no outside limit.
     */
    public static boolean generate(int tag,float  width) {

    	if (instanceBeans(tag).beans.size() < 1) {
    		return false;
    	}
    	instanceBeans(tag).reset();

    	if (paint == null) {
    		paint = new Paint();
    		// The horizontal scale is narrowed for one PIGameInfo.getLianyun() value, and only
    		// when the shared Paint is first created.
    		if (PIGameInfo.getLianyun().equals("sxda_kr")) {
    			paint.setTextScaleX(0.9f);
    		}
    		paint.setAntiAlias(true);
    	}

    	paint.setTextSize(instanceBeans(tag).textSize);

    	computeTextProperty(tag,paint,width);
    	if (instanceBeans(tag).v_width < 1) {
    		return false;
    	}
    	Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    	int h = (int)Math.ceil(fm.bottom - fm.top) + (int)instanceBeans(tag).linespacing;
    	Bitmap bitmap=Bitmap.createBitmap((int)instanceBeans(tag).v_width, (int)(instanceBeans(tag).v_height),
                Bitmap.Config.ARGB_8888);
    	Canvas canvas=new Canvas(bitmap);
    	float offset_x = 0;
    	float line_height = h;	
    	String current_str ="";
    	int c;
    	for (int i=0; i<instanceBeans(tag).beans.size(); i++) {
    		PIChromaticBean bean =  instanceBeans(tag).beans.get(i);
    		offset_x = 0;
    		paint.setTextSize(bean.getFontSize());
    		Paint.FontMetricsInt fmtemp = paint.getFontMetricsInt();
   	    	h = (int)Math.ceil(fmtemp.bottom - fmtemp.top) + (int)instanceBeans(tag).linespacing;
   	    	line_height = h;
    		current_str = bean.getText();
    		int low,mid,high;
    		c = bean.getColor();
    		// Only the low 24 bits are used and alpha is forced to 255, so fontcolor 0x80FF8000
    		// draws as opaque red 255, green 128, blue 0.
    		low = c&0x000000ff;
    		mid = ((c>>8)&0x000000ff);
    		high = ((c>>16)&0x000000ff);
    		paint.setARGB(255, high, mid, low);
    		// Each run restarts from the x, y and line that layout stored for it, so the cursor
    		// left by the previous run is discarded.
    		instanceBeans(tag).global_x = bean.getX();
    		instanceBeans(tag).global_y = bean.getY();
    		instanceBeans(tag).global_line = bean.getLineIndex();
   		
    		// A bare newline run was already counted as a line break during layout, so it draws
    		// nothing.
    		if (current_str.equals("\n")) {
    			continue;
    		}
    		String[] temp = current_str.split("\n");
			for (int j = 0; j < temp.length; j++) {
				float str_len = paint.measureText(temp[j]);
				// A segment that fits from the stored x is drawn on the current line. The
				// alignment offset comes from that line's recorded width: with v_width 200 and a
				// 120-pixel line, center gives 40 and right gives 80.
				if (instanceBeans(tag).global_x + str_len <= instanceBeans(tag).v_width) {
					if (instanceBeans(tag).alignment == CCTextAlignmentCenter) {
						offset_x = (int)((instanceBeans(tag).v_width - instanceBeans(tag).offset_len[instanceBeans(tag).global_line]) / 2.0f);
			    	} else if(instanceBeans(tag).alignment == CCTextAlignmentRight){
			    		offset_x = (int)(instanceBeans(tag).v_width - instanceBeans(tag).offset_len[instanceBeans(tag).global_line]);
			    	}
					canvas.drawText(temp[j], instanceBeans(tag).global_x + offset_x , instanceBeans(tag).global_y,
							paint);
					if (bean.isUnderline()) {
						canvas.drawLine(instanceBeans(tag).global_x+offset_x, instanceBeans(tag).global_y + UNDERLINE_H,
								instanceBeans(tag).global_x+offset_x + str_len,
								instanceBeans(tag).global_y + UNDERLINE_H,
								paint);
					}
				} else {
		    			// y steps back one line because drawCutlen adds a line height before
		    			// drawing its first piece, which puts that piece on the current baseline.
		    			instanceBeans(tag).global_y -= h;
		    			
		    			drawCutlen(tag,(int)str_len, h,instanceBeans(tag).global_x,canvas,paint,
		    					bean.isUnderline(),temp[j],i);
		    		}
		    		// The move to the next line only matters for later segments of this run, since
		    		// the next run reloads its stored position.
		    		instanceBeans(tag).global_x = 0;
		    		instanceBeans(tag).global_y +=  line_height;
		    		instanceBeans(tag).global_line++;
			} 	
		}

    	getBitmapByte(bitmap);
    	return true;
    }
    
    /**
     * Draws a segment that does not fit after startX. The longest prefix that fits goes on the
     * current line. The rest is cut again while it is still wider than v_width, or else drawn at x
     * = 0 on the next line. len is the whole segment's width. Example: v_width 100, startX 60,
     * "abcdef" at 10 px per character leaves 40 px, so "abcd" fits, lenleft is 20, and "ef" goes
     * to the left of the next line.
     */
    private static void drawCutlen(int tag,int len, int height, int startX, Canvas canvas, Paint paint,boolean underline, 
    		String str,int beanIndex) {
    	instanceBeans(tag).beans.get(beanIndex).setIsMutiLine(true);
    	int lenpre = (int)instanceBeans(tag).v_width - startX;
    	int maxlenpre = 0;
    	int index = -1;
    	float strlen;
    	// At x = 0 the first character is taken even when it is wider than the line.
    	for (int i = startX > 0 ? 1 : 2; i <= str.length(); i++) {
    		strlen = paint.measureText((String)(str.subSequence(0, i)));
    		if (strlen > lenpre) {
    			index = i - 1;
    			maxlenpre = (int)Math.ceil(paint.measureText((String)str.subSequence(0,  Math.max(0, index))));
    			break;
    		}
    	}
    	// Index 0 means not one character fits after startX, so the whole segment moves to a new
    	// line and is retried from x = 0.
    	if (index == 0) {
    		instanceBeans(tag).global_y += height;
    		instanceBeans(tag).global_line++;
    		drawCutlen(tag,len,height,0,canvas,paint,underline,str,beanIndex);
    		return;
    	}
    	// No prefix overflowed, so the whole segment is taken as the piece for this line.
    	if (index == -1) {
    		index = str.length();
    		maxlenpre = (int)Math.ceil(paint.measureText((String)str.subSequence(0,  Math.max(0, index))));
    	}
    	// lenleft is the width still to place; stored as global_x, it decides below whether the
    	// remainder needs more cutting.
    	int lenleft = len - maxlenpre;
    	float offset_x;
    	instanceBeans(tag).global_y += height;
    	instanceBeans(tag).global_x = lenleft;
    	
    	if (canvas != null) {
    		if (instanceBeans(tag).alignment == CCTextAlignmentCenter) {
	    		offset_x = (int)((instanceBeans(tag).v_width - instanceBeans(tag).offset_len[instanceBeans(tag).global_line]) / 2.0f);
	    	} else if(instanceBeans(tag).alignment == CCTextAlignmentRight){
	    		offset_x = (int)(instanceBeans(tag).v_width - instanceBeans(tag).offset_len[instanceBeans(tag).global_line]);
	    	} else {
	    		offset_x = 0;
	    	}
    		instanceBeans(tag).global_line++;
    		canvas.drawText((String)(str.subSequence(0, Math.max(0, index))),
    				startX + offset_x,instanceBeans(tag).global_y,paint);
    		if (underline) {
    			canvas.drawLine(startX + offset_x,
    							instanceBeans(tag).global_y + UNDERLINE_H, maxlenpre+(startX+offset_x),
    							instanceBeans(tag).global_y + UNDERLINE_H, paint);
    		}
    		
    	}
    	// A remainder still wider than the bitmap is cut again from x = 0.
    	if (instanceBeans(tag).global_x > (int)instanceBeans(tag).v_width) {
    		drawCutlen(tag,lenleft,height,0,canvas,paint,underline,
					(String)str.subSequence(Math.max(0, index), str.length()),beanIndex);
		} else {
			if (index >= 0) {
				instanceBeans(tag).global_y +=  height;
			}
			// lastLen sets the remainder's underline length; with a null canvas the call only adds
			// it to the line width in offset_len.
			int lastLen = (int)paint.measureText((String)str.subSequence(Math.max(0, index), str.length()));
			if (lastLen > instanceBeans(tag).v_width) {
				lastLen -= (int)instanceBeans(tag).v_width;
			}
			if (canvas == null) {
				instanceBeans(tag).offset_len[instanceBeans(tag).global_line] += lastLen;
			}
			if (canvas != null) {
				if (instanceBeans(tag).alignment == CCTextAlignmentCenter) {
		    		offset_x = (int)((instanceBeans(tag).v_width - instanceBeans(tag).offset_len[instanceBeans(tag).global_line]) / 2.0f);
		    	} else if(instanceBeans(tag).alignment == CCTextAlignmentRight){
		    		offset_x = (int)(instanceBeans(tag).v_width - instanceBeans(tag).offset_len[instanceBeans(tag).global_line]);
		    	} else {
		    		offset_x = 0;
		    	}
				canvas.drawText((String)str.subSequence(Math.max(0, index), str.length()),offset_x,instanceBeans(tag).global_y,paint);
				if (underline) {
	    			canvas.drawLine(offset_x, instanceBeans(tag).global_y + UNDERLINE_H, lastLen+offset_x,
	    					instanceBeans(tag).global_y + UNDERLINE_H, paint);
	    		}
			}
			
		}
    }
    
    /**
     * Chooses the content width, then walks the runs in order, storing each run's line index, x
     * and baseline y and each line's width in offset_len, and finally sets v_width and v_height.
     * The global cursor is reset first because calMinWidth and the run loop read global_line.
     */
    public static void computeTextProperty(int tag,Paint paint,float width) {
    	instanceBeans(tag).global_x = 0;
    	instanceBeans(tag).global_y = 0;
    	instanceBeans(tag).global_line = 0;
    	int contentWidth;
    	int w = DEFAULTWIDTH;
    	// With a fixed width the text is not measured: the content width is the fixed width, or
    	// the smaller of it and a positive width argument.
    	if (instanceBeans(tag).fix_width > 0) { ///-----fixed width
    		if (width > 0) {
    			contentWidth = (int)Math.min(width , instanceBeans(tag).fix_width);
    		} else {
    			contentWidth = (int)instanceBeans(tag).fix_width;
    		}
    	} else { ///----not fixed width
        	// Without a fixed width the content width is the widest hard line, summing
        	// ceil-rounded segment widths across runs, each at its own size, until a newline.
        	float max_l = 0;
        	float temp = 0;
        	for (int i = 0; i < instanceBeans(tag).beans.size(); i++) {
        		paint.setTextSize(instanceBeans(tag).beans.get(i).getFontSize());
        		String temp_str = instanceBeans(tag).beans.get(i).getText();
        		if (temp_str.equals("\n")) {
        			max_l = Math.max(max_l, temp);
        			temp = 0;
        		} else {
        			String[] strs=temp_str.split("\n");
        			for (int j = 0; j < strs.length; j++) {
        				temp += (float)Math.ceil(paint.measureText(strs[j]));
        				if (j != (strs.length - 1)) {
        					max_l = Math.max(max_l, temp);
        					temp = 0;
        				}//end if
        			}//end for
        			// split drops trailing empty strings, so a run ending in a newline has its
        			// line closed here.
        			if (temp_str.endsWith("\n")) {
        				max_l = Math.max(max_l, temp);
        				temp = 0;
        			}
        		}//end if
        	}

        	max_l = Math.max(max_l, temp);
        	if (width > 0) {
        		contentWidth = (int)Math.ceil(Math.min(max_l , width));
        	} else {
        		contentWidth = (int)Math.ceil(max_l);
        	}

    	}

    	// The widest single character is measured at whatever text size the paint holds here, then
    	// capped at DEFAULTWIDTH.
    	int min_width = calMinWidth(tag,paint);
    	min_width = min_width >= w ? w : min_width;

	    // The width is capped at DEFAULTWIDTH first, then raised to the widest character: 1200
	    // becomes 960, and 20 with a 30-pixel character becomes 30.
	    contentWidth = contentWidth > w ? w : contentWidth;
    	contentWidth = contentWidth <= min_width ? min_width : contentWidth;
		
    	if (instanceBeans(tag).beans.size() > 0) {
    		paint.setTextSize(instanceBeans(tag).beans.get(0).getFontSize());
    	}
    	Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    	String temp_str ; 
    	int h = (int)Math.ceil(fm.bottom - fm.top) + (int)instanceBeans(tag).linespacing;
    	// The first baseline sits one font height below the top, less NULL_SPACE, measured at the
    	// first run's size.
    	instanceBeans(tag).global_y = h - NULL_SPACE - (int)instanceBeans(tag).linespacing;
    	instanceBeans(tag).global_x = 0;
    	
   	
    	for (int i = 0; i < instanceBeans(tag).beans.size(); i++){
    		PIChromaticBean bean = instanceBeans(tag).beans.get(i);
    		paint.setTextSize(bean.getFontSize());
    		Paint.FontMetricsInt fmtemp = paint.getFontMetricsInt();
    		h = (int)Math.ceil(fmtemp.bottom - fmtemp.top) + (int)instanceBeans(tag).linespacing;
    		// The position is recorded before this run's text moves the cursor, so drawing can
    		// restart the run from here.
    		bean.setLineIndex(instanceBeans(tag).global_line);
    		temp_str = bean.getText();
    		bean.setX(instanceBeans(tag).global_x);
    		bean.setY(instanceBeans(tag).global_y);
    		int curLine = instanceBeans(tag).global_line;
    		if (temp_str.equals("\n")) {
    			instanceBeans(tag).offset_len[instanceBeans(tag).global_line] = instanceBeans(tag).global_x;
    			instanceBeans(tag).global_line++;
    			instanceBeans(tag).global_x = 0;
   				instanceBeans(tag).global_y += h;
    		} else {
    			String[] strs = temp_str.split("\n");
    			instanceBeans(tag).global_x = parseStrs(contentWidth, instanceBeans(tag).global_x, strs, paint, tag);
    			// As in the width pass, a trailing newline is missing from the split result and is
    			// handled here.
    			if (temp_str.endsWith("\n")) {
    				instanceBeans(tag).offset_len[instanceBeans(tag).global_line] = instanceBeans(tag).global_x;
    				instanceBeans(tag).global_line++;
    				instanceBeans(tag).global_x = 0;
    			}
    			// y grows by this run's line height once for each line its text opened.
    			instanceBeans(tag).global_y += (instanceBeans(tag).global_line - curLine) * h;
    		}
		}
    	// The last line has no closing newline, so its width is stored here; the height adds one
    	// pixel and the NULL_SPACE margin below the last baseline.
    	instanceBeans(tag).offset_len[instanceBeans(tag).global_line] = instanceBeans(tag).global_x;
		instanceBeans(tag).v_height = instanceBeans(tag).global_y + 1 + NULL_SPACE;
		instanceBeans(tag).v_width = contentWidth;
    }
    /**
     * Returns the ceil width of the widest single character across all runs. It also sets every
     * run's line index to the current global_line, which the layout loop later overwrites.
     */
    private static int calMinWidth(int tag,Paint paint) {
    	int ret = 0;
    	for (int i = 0; i < instanceBeans(tag).beans.size(); i++) {
    		PIChromaticBean bean = instanceBeans(tag).beans.get(i);
    		bean.setLineIndex(instanceBeans(tag).global_line);
    		String temp_str = bean.getText();
    		for (int j=0;j<temp_str.length();j++) {
    			int t_width = (int)Math.ceil(paint.measureText(temp_str.substring(j,j+1)));
    			if (t_width > ret) {
    				ret = t_width;
    			}
    		}
    	}
    	return ret;
    }
    /**
     * An index below zero or at or past the run count appends, as addText's -1 does. The flag is
     * then set to true, so an explicit-size call after any earlier add marks its run as not
     * default-sized.
     */
    private static void addStrToList(int tag,int index, String text, int fontcolor, boolean underline, float font_size) {
		int num = index;
		if (index < 0 || index >= instanceBeans(tag).beans.size()) {
			num = instanceBeans(tag).beans.size();
		}
		PIChromaticBean bean = new PIChromaticBean(fontcolor,text,underline,font_size);
		instanceBeans(tag).beans.add(num, bean);
		instanceBeans(tag).beans.get(num).setIsDefaultFontSize(!instanceBeans(tag).isSetFontSize);
		instanceBeans(tag).isSetFontSize = true;	
    }
    /**
     * Wraps one run's newline-split segments into lines no wider than width, starting at curLength
     * on the current line. It writes each closed line's width to offset_len, advances global_line
     * and returns the width used on the last open line. Example: width 100, curLength 70, "abcd"
     * at 10 px each: the fourth character would reach 110, so the line closes at 100 and the call
     * returns 10.
     */
    private static int parseStrs(int width, int curLength, String[] strs,Paint paint,int tag) {
    	int retLineLength = curLength;
    	for (int i = 0; i < strs.length; i++) {
    		int index = 0;
    		int k = 1;
    		while (k <= strs[i].length()) {
    			// When adding the next character would pass the width, the line closes before it
    			// and measuring restarts from that character on a new line. A character wider than
    			// the whole line stays alone on a fresh line.
    			if ((retLineLength + paint.measureText(strs[i].substring(index, k))) > width && (retLineLength > 0 || k - 1 > index)) {
    				instanceBeans(tag).offset_len[instanceBeans(tag).global_line] = (int)(retLineLength + paint.measureText(strs[i].substring(index,k-1)));
    				instanceBeans(tag).global_line++;
    				retLineLength = 0;
    				index = k - 1;
    				// re-check the same character on the new line
    				continue;
    			}
    			k++;
			}
    		// Every segment but the last was followed by a newline, so its line is closed here.
    		if (i != (strs.length - 1)) {
    			instanceBeans(tag).offset_len[instanceBeans(tag).global_line] = (int)(retLineLength + paint.measureText(strs[i].substring(index)));
    			instanceBeans(tag).global_line++;
    			retLineLength = 0;
    		} else {
    			retLineLength += paint.measureText(strs[i].substring(index));
    		}

    	}
    	return retLineLength;
    }
    
    private static native void nativeInitBitmapDC(int width, int height, byte[] pixels);
    
    private static void getBitmapByte(Bitmap bitmap){
	    byte[] pixels = getPixels(bitmap);
	    if (pixels != null) {
			nativeInitBitmapDC(bitmap.getWidth(),
					bitmap.getHeight(), pixels);
	    }
	}
	 
	/**
	 * Four bytes per pixel match the ARGB_8888 bitmap that generate creates; a null bitmap gives
	 * null, which getBitmapByte skips.
	 */
	private static byte[] getPixels(Bitmap bitmap) {
	    byte[] pixels = null; 
	    if (bitmap != null) {
	    	pixels = new byte[4 * bitmap.getWidth() * bitmap.getHeight()];
	        ByteBuffer buf = ByteBuffer.wrap(pixels);
	        buf.order(ByteOrder.nativeOrder());
	        bitmap.copyPixelsToBuffer(buf);
	    }//end if
	    return pixels;
	}
	 
	/**
	 * Looks up the tag's state or creates it with an empty run list, so every public method works
	 * on a new tag without setup.
	 */
	public static PITextSpriteBeans instanceBeans(int tag) {
		String tag_ = String.valueOf(tag);
		PITextSpriteBeans beans = globalCollector.get(tag_);
		if (beans == null) {
			beans = new PITextSpriteBeans();
			beans.beans = new ArrayList<PIChromaticBean>();
			globalCollector.put(tag_, beans);
		}
		return beans;
	}
	
	/**
	 * The next access to this tag creates new, empty state.
	 */
	public static void deleteItem(int key) {
		globalCollector.remove(String.valueOf(key));
	}
	
}
