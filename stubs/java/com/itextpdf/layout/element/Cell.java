// Stand-in for iText's Cell (iText's licence rules it out here), handed on to OpenPDF as a PdfPCell.
package com.itextpdf.layout.element;

import com.itextpdf.layout.borders.Border;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Cell extends ElementoBase<Cell> {

    private final List<ElementoBase<?>> contenido = new ArrayList<>();
    private Color fondo;
    private boolean sinBorde;

    /** Adds a Paragraph or an Image below what the cell already holds. */
    public Cell add(ElementoBase<?> elemento) {
        elemento.padre = this;
        contenido.add(elemento);
        return this;
    }

    public Cell setBackgroundColor(Color color) {
        fondo = color;
        return this;
    }

    public Cell setBorder(Border border) {
        sinBorde = border == Border.NO_BORDER;
        return this;
    }

    /** ancho is the room inside the cell's padding. */
    @Override
    Element aOpenPdf(float ancho, PdfContentByte lienzo) {
        PdfPCell celda = new PdfPCell();
        for (ElementoBase<?> elemento : contenido) {
            Element enFlujo = elemento.colocar(ancho, lienzo);
            if (enFlujo != null) {
                celda.addElement(enFlujo);
            }
        }
        celda.setBackgroundColor(fondo);
        celda.setBorder(sinBorde ? Rectangle.NO_BORDER : Rectangle.BOX);
        celda.setBorderWidth(0.5f);
        return celda;
    }
}
