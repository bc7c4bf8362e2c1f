/* Stand-in for Adobe TVSDK: a closed captions style. */
package com.adobe.mediacore;

public class TextFormat
{
    public enum Font
    {
        DEFAULT, MONOSPACED_WITH_SERIFS, PROPORTIONAL_WITH_SERIFS, MONOSPACED_WITHOUT_SERIFS,
        PROPORTIONAL_WITHOUT_SERIFS, CASUAL, CURSIVE, SMALL_CAPITALS
    }

    public enum Size
    {
        DEFAULT, SMALL, MEDIUM, LARGE
    }

    public enum FontEdge
    {
        DEFAULT, NONE, RAISED, DEPRESSED, UNIFORM, DROP_SHADOW_LEFT, DROP_SHADOW_RIGHT
    }

    public enum Color
    {
        DEFAULT("default"), BLACK("0x000000"), GRAY("0x808080"), WHITE("0xc0c0c0"), BRIGHT_WHITE("0xffffff"),
        RED("0xff0000"), GREEN("0x00ff00"), BLUE("0x0000ff"), YELLOW("0xffff00"), MAGENTA("0xff00ff"),
        CYAN("0x00c0c0"), BRIGHT_CYAN("0x00ffff");

        private final String value;

        Color(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    final Font font;
    final Size size;
    final FontEdge fontEdge;
    final String fontColor;
    final String backgroundColor;
    final String fillColor;
    final String edgeColor;
    final int fontOpacity;
    final int backgroundOpacity;
    final int fillOpacity;

    TextFormat(Font font, Size size, FontEdge fontEdge, String fontColor, String backgroundColor, String fillColor,
               String edgeColor, int fontOpacity, int backgroundOpacity, int fillOpacity)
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

    @Override
    public String toString()
    {
        return font + " " + size + " " + fontEdge + " font " + fontColor + "/" + fontOpacity + " background "
                + backgroundColor + "/" + backgroundOpacity + " fill " + fillColor + "/" + fillOpacity + " edge " + edgeColor;
    }
}
