// Stand-in for iText's PageSize (iText's licence rules it out here): a page size in points that
// is handed on to OpenPDF.
package com.itextpdf.kernel.geom;

import com.lowagie.text.Rectangle;

public class PageSize {

    public static final PageSize A4 = new PageSize(595, 842);

    private final float ancho;
    private final float alto;

    private PageSize(float ancho, float alto) {
        this.ancho = ancho;
        this.alto = alto;
    }

    /** The same size turned on its side (landscape for A4). */
    public PageSize rotate() {
        return new PageSize(alto, ancho);
    }

    public Rectangle rectangulo() {
        return new Rectangle(ancho, alto);
    }
}
