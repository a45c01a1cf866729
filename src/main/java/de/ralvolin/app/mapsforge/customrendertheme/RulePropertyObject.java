/*
 * Carries the attributes of one render-theme property as raw strings, plus an int type code.
 * RenderRule's typed activation methods read that code straight from the public field to decide
 * whether a rule may be switched. Every attribute has a getter and setter that store the value
 * unchanged. Nothing is parsed or validated, and attributes never set read as null.
 */
package de.ralvolin.app.mapsforge.customrendertheme;

public class RulePropertyObject {

	/**
	 * The codes below share values: LINE and SRC are both 1, AREA and TYPE both 0, CAPTION and
	 * SYMBOLHEIGHT both 2. So a stored type number alone cannot tell which of these names it was
	 * set from.
	 */
	static final int LINE = 1;
	static final int AREA = 0;
	static final int SYMBOL = 3;
	static final int CAPTION = 2;
	public static final int TYPE = 0;
	public static final int DISPLAY = 3;
	static final int FONTSIZE = 5;
	static final int FONTSTYLE = 6;
	static final int FILL = 4;
	static final int STROKE = 10;
	static final int STROKEDASHARRAY = 12;
	static final int STROKELINECAP = 13;
	static final int STROKWIDTH = 11;
	static final int K = 8;
	static final int PRIORITY = 9;
	static final int CIRCLE = 5;
	static final int RADIUS = 14;
	static final int SCALERADIUS = 15;
	static final int SYMBOLWIDTH = 16;
	static final int SYMBOLHEIGHT = 2;
	static final int REPEAT = 17;
	static final int SRC = 1;
	static final int ALIGNCENTER = 18;
	static final int FONTFAMILY = 7;
	static final int LINESYMBOL = 6;
	static final int PATHTEXT = 4;

	/**
	 * DEFAULT is 99, outside the 0 to 18 range used by every other code here.
	 */
	static final int DEFAULT = 99;


	/**
	 * Defaults to 0, which equals AREA and TYPE, so an object whose type is never set compares
	 * equal to those codes.
	 */
	public int type;

	/**
	 * Each attribute is kept as the string it was set with, for example a width or colour is not
	 * converted to a number.
	 */
	private String display;
	private String fill;
	private String stroke;
	private String radius;
	private String alignCenter;
	private String repeat;
	private String priority;
	private String key;
	private String fonStyle;
	private String fontSize;
	private String fontFamily;
	private String strokeWidth;
	private String strokeDashArray;
	private String strokeLinecap;
	private String symbolWidth;
	private String symbolHeight;
	private String scaleRadius;
	private String src;

	public int getType()
	{ return type; }
	/**
	 * Accepts any int without a range check.
	 */
	public void setType(int type)
	{ this.type = type; }

	String getRepeat() {
		return repeat;
	}
	void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	String getAlignCenter() {
		return alignCenter;
	}
	void setAlignCenter(String alignCenter) {
		this.alignCenter = alignCenter;
	}

	String getFontFamily() {
		return fontFamily;
	}
	void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}


	String getRadius() {
		return radius;
	}
	void setRadius(String radius) {
		this.radius = radius;
	}

	String getScaleRadius() {
		return scaleRadius;
	}
	void setScaleRadius(String scaleRadius) {
		this.scaleRadius = scaleRadius;
	}

	String getSrc() {
		return src;
	}
	void setSrc(String src) {
		this.src = src;
	}

	String getSymbolHeight() {
		return symbolHeight;
	}
	void setSymbolHeight(String symbolHeight) {
		this.symbolHeight = symbolHeight;
	}

	String getSymbolWidth() {
		return symbolWidth;
	}
	void setSymbolWidth(String symbolWidth) {
		this.symbolWidth = symbolWidth;
	}

	String getDisplay() {
		return display;
	}
	void setDisplay(String display) {
		this.display = display;
	}

	String getFill() {
		return fill;
	}
	void setFill(String fill) {
		this.fill = fill;
	}

	String getFontSize() {
		return fontSize;
	}
	void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * The font style getter and setter read and write the field named fonStyle.
	 */
	String getFontStyle() {
		return fonStyle;
	}
	void setFontStyle(String fontStyle) {
		this.fonStyle = fontStyle;
	}

	/**
	 * Reads the key field set by setK. It is separate from the key held by RenderRule.
	 */
	String getK() {
		return key;
	}
	void setK(String k) {
		this.key = k;
	}

	String getPriority() {
		return priority;
	}
	void setPriority(String p) {
		this.priority = p;
	}

	String getStroke() {
		return stroke;
	}
	void setStroke(String stroke) {
		this.stroke = stroke;
	}

	String getStrokeWidth() {
		return strokeWidth;
	}
	void setStrokeWidth(String strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	String getStrokeDashArray() {
		return strokeDashArray;
	}
	void setStrokeDashArray(String strokeDashArray) {
		this.strokeDashArray = strokeDashArray;
	}

	String getStrokeLinecap() {
		return strokeLinecap;
	}
	void setStrokeLinecap(String strokeLinecap) {
		this.strokeLinecap = strokeLinecap;
	}

}
