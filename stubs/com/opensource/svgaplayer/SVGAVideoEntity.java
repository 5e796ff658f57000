/*
 * Stand-in for the SVGA player library (com.opensource.svgaplayer), which no registry serves: a
 * loaded animation, known by the file it came from. Nothing is parsed or drawn.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final String source;

    public SVGAVideoEntity(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
