/* Stand-in for Adobe TVSDK: builds a closed captions style. */
package com.adobe.mediacore;

public class TextFormatBuilder
{
    private TextFormat.Font font;
    private TextFormat.Size size;
    private TextFormat.FontEdge fontEdge;
    private String fontColor;
    private String backgroundColor;
    private String fillColor;
    private String edgeColor;
    private int fontOpacity;
    private int backgroundOpacity;
    private int fillOpacity;

    /**
     * bottomInset and safeArea are taken but never stored, so the TextFormat built here carries no
     * inset or safe area, unlike TVSDK's builder, whose TextFormat keeps both for placing
     * captions.
     */
    public TextFormatBuilder(TextFormat.Font font, TextFormat.Size size, TextFormat.FontEdge fontEdge, String fontColor,
                             String backgroundColor, String fillColor, String edgeColor, int fontOpacity,
                             int backgroundOpacity, int fillOpacity, String bottomInset, String safeArea)
    {
        this.font = font;
        this.size = size;
        this.fontEdge = fontEdge;
        this.fontColor = fontColor;
        this.backgroundColor = backgroundColor;
        this.fillColor = fillColor;
        this.edgeColor = edgeColor;
        this.fontOpacity = fontOpacity;
        this.backgroundOpacity = backgroundOpacity;
        this.fillOpacity = fillOpacity;
    }

    public void setFont(TextFormat.Font font) { this.font = font; }
    public void setSize(TextFormat.Size size) { this.size = size; }
    public void setFontEdge(TextFormat.FontEdge fontEdge) { this.fontEdge = fontEdge; }
    public void setFontColor(String fontColor) { this.fontColor = fontColor; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
    public void setFillColor(String fillColor) { this.fillColor = fillColor; }
    public void setEdgeColor(String edgeColor) { this.edgeColor = edgeColor; }
    public void setFontOpacity(int fontOpacity) { this.fontOpacity = fontOpacity; }
    public void setBackgroundOpacity(int backgroundOpacity) { this.backgroundOpacity = backgroundOpacity; }
    public void setFillOpacity(int fillOpacity) { this.fillOpacity = fillOpacity; }

    public TextFormat toTextFormat()
    {
        return new TextFormat(font, size, fontEdge, fontColor, backgroundColor, fillColor, edgeColor,
                fontOpacity, backgroundOpacity, fillOpacity);
    }
}
