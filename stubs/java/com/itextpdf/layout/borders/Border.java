// Stand-in for iText's Border (iText's licence rules it out here): only "no border" is used.
package com.itextpdf.layout.borders;

public final class Border {

    public static final Border NO_BORDER = new Border();

    private Border() {
    }
}
