package org.cocos2dx.lib;

class PIChromaticBean {

	private int lineIndex;// 行索引
	private int x;
	private int y;
	private String text;
	/**
	 * Kept equal to text.length() by setText and the four-argument constructor, so a null text
	 * throws there.
	 */
	private int len;
	private int color;
	private boolean underline;
	private float fontSize = 18;
	private int lineCount = 1;
	private boolean isMutiLine;
	/**
	 * Independent of fontSize; only setIsDefaultFontSize changes it, so the four-argument
	 * constructor leaves it true.
	 */
	private boolean isDefaultFontSize = true;
	private int firstLineLen;        //一行时，用于存储宽度
	private int lastLineLen;        //多行时，用于存储最后一行宽度

	public PIChromaticBean() {
		super();
		lineIndex = 0;
		isMutiLine = false;
		firstLineLen = 0;
		lastLineLen = 0;
		setDefault();
	}

	public PIChromaticBean(int color, String text, boolean underline,
			float fontSize) {
		super();
		this.color = color;
		this.text = text;
		this.len = text.length();
		this.underline = underline;
		this.fontSize = fontSize;
	}

	/**
	 * Resets colour, underline and text (so len becomes 0) but leaves font size, position and line
	 * fields unchanged.
	 */
	public void setDefault() {
		this.color = PITextBitMap.DEFAULTCOLOR;
		this.underline = false;
		this.setText("");

	}

	public void setFirstLineLen(int number) {
		this.firstLineLen = number;
	}

	public int getFirstLineLen() {
		return firstLineLen;
	}

	public void setLastLineLen(int number) {
		this.lastLineLen = number;
	}

	public int getLastLineLen() {
		return lastLineLen;
	}

	public boolean IsMutiLine() {
		return isMutiLine;
	}

	public boolean IsDefaultFontSize() {
		return isDefaultFontSize;
	}

	public void setIsDefaultFontSize(boolean isDefaultFontSize) {
		this.isDefaultFontSize = isDefaultFontSize;
	}

	public void setIsMutiLine(boolean isMutiLine) {
		this.isMutiLine = isMutiLine;
	}

	public int getLineCount() {
		return lineCount;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * Only stored; nothing here keeps it consistent with isMutiLine or the line widths.
	 */
	public void setLineCount(int count) {
		this.lineCount = count;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		this.len = this.text.length();
	}

	public int getLen() {
		return len;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setFontSize(float fontSize) {

		this.fontSize = fontSize;

	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

}
