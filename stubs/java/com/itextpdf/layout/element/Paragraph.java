// Stand-in for iText's Paragraph (iText's licence rules it out here), handed on to OpenPDF.
package com.itextpdf.layout.element;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfContentByte;

public class Paragraph extends ElementoBase<Paragraph> {

    private final StringBuilder texto = new StringBuilder();

    public Paragraph() {
    }

    public Paragraph(String texto) {
        this.texto.append(texto);
    }

    public Paragraph add(String texto) {
        this.texto.append(texto);
        return this;
    }

    @Override
    Element aOpenPdf(float ancho, PdfContentByte lienzo) {
        // Leading is 1.2 times the font size in this stub, while iText's default is 1.35.
        com.lowagie.text.Paragraph parrafo = new com.lowagie.text.Paragraph(tamano() * 1.2f, texto.toString(), fuente());
        parrafo.setAlignment(alineacion());
        parrafo.setSpacingAfter(4);
        return parrafo;
    }
}
