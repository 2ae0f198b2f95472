// Stand-in for iText's TextAlignment (iText's licence rules it out here), handed on to OpenPDF.
package com.itextpdf.layout.properties;

import com.lowagie.text.Element;

public enum TextAlignment {
    LEFT(Element.ALIGN_LEFT), CENTER(Element.ALIGN_CENTER);

    private final int openPdf;

    TextAlignment(int openPdf) {
        this.openPdf = openPdf;
    }

    public int openPdf() {
        return openPdf;
    }
}
