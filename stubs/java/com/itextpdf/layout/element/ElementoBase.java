// Part of the stand-in for iText's layout API (iText's licence rules it out here): the style and
// fixed position shared by Paragraph, Table, Cell and Image, and their hand-over to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.TextAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

public abstract class ElementoBase<T extends ElementoBase<T>> {

    /** The container whose style this element takes where it sets none itself. */
    ElementoBase<?> padre;
    private Float tamano;
    private Boolean negrita;
    private TextAlignment alineacion;
    /** left, bottom and width in points, or null when the element flows with the text. */
    float[] fijo;

    @SuppressWarnings("unchecked")
    private T este() {
        return (T) this;
    }

    public T setFontSize(float tamano) {
        this.tamano = tamano;
        return este();
    }

    public T setBold() {
        negrita = true;
        return este();
    }

    public T setTextAlignment(TextAlignment alineacion) {
        this.alineacion = alineacion;
        return este();
    }

    /** Pins the element on the page where it is laid out, its bottom left corner at (left, bottom). */
    public T setFixedPosition(float left, float bottom, float width) {
        fijo = new float[]{left, bottom, width};
        return este();
    }

    float tamano() {
        return tamano != null ? tamano : padre != null ? padre.tamano() : 12;
    }

    Font fuente() {
        boolean bold = negrita != null ? negrita : padre != null && padre.fuente().isBold();
        return new Font(Font.HELVETICA, tamano(), bold ? Font.BOLD : Font.NORMAL);
    }

    int alineacion() {
        return alineacion != null ? alineacion.openPdf() : padre != null ? padre.alineacion() : Element.ALIGN_LEFT;
    }

    /** The OpenPDF element for a column of the given width; pinned pictures are drawn on lienzo. */
    abstract Element aOpenPdf(float ancho, PdfContentByte lienzo);

    /**
     * Hands the element on to OpenPDF: returns what flows in a column of the given width, or draws
     * a pinned element on lienzo (the page being written) and returns null.
     */
    public Element colocar(float ancho, PdfContentByte lienzo) {
        Element elemento = aOpenPdf(fijo != null ? fijo[2] : ancho, lienzo);
        if (fijo == null) {
            return elemento;
        }
        fijar(elemento, lienzo);
        return null;
    }

    void fijar(Element elemento, PdfContentByte lienzo) {
        PdfPTable tabla;
        if (elemento instanceof PdfPTable) {
            tabla = (PdfPTable) elemento;
        } else {
            tabla = new PdfPTable(1);
            PdfPCell celda = new PdfPCell();
            celda.setBorder(Rectangle.NO_BORDER);
            celda.setPadding(0);
            celda.addElement(elemento);
            tabla.addCell(celda);
        }
        tabla.setTotalWidth(fijo[2]);
        tabla.setLockedWidth(true);
        tabla.writeSelectedRows(0, -1, fijo[0], fijo[1] + tabla.getTotalHeight(), lienzo);
    }
}
