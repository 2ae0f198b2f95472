// Stand-in for iText's Table (iText's licence rules it out here), handed on to OpenPDF as a PdfPTable.
package com.itextpdf.layout.element;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

public class Table extends ElementoBase<Table> {

    /** Column widths in points, or null for equal columns across the whole width. */
    private final float[] anchos;
    private final int columnas;
    /** Header cells first, then the body; null marks where a new row starts. */
    private final List<Cell> celdas = new ArrayList<>();
    private int cabeceras;
    private float relleno = 2;
    private float margenInferior;

    public Table(float[] anchos) {
        this.anchos = anchos;
        columnas = anchos.length;
    }

    public Table(int columnas) {
        anchos = null;
        this.columnas = columnas;
    }

    public Table addCell(Cell celda) {
        celda.padre = this;
        celdas.add(celda);
        return this;
    }

    public Table addCell(String texto) {
        return addCell(new Cell().add(new Paragraph(texto)));
    }

    public Table addCell(Image imagen) {
        return addCell(new Cell().add(imagen));
    }

    public Table addHeaderCell(String texto) {
        Cell celda = new Cell().add(new Paragraph(texto));
        celda.padre = this;
        celdas.add(cabeceras++, celda);
        return this;
    }

    /** The next cell starts a row of its own. */
    public Table startNewRow() {
        celdas.add(null);
        return this;
    }

    /** Padding of every cell, in points. */
    public Table setPadding(float relleno) {
        this.relleno = relleno;
        return this;
    }

    public Table setMarginBottom(float margen) {
        margenInferior = margen;
        return this;
    }

    /** True while the table has no body cell. */
    public boolean isEmpty() {
        return celdas.stream().filter(c -> c != null).count() == cabeceras;
    }

    @Override
    Element aOpenPdf(float ancho, PdfContentByte lienzo) {
        PdfPTable tabla = anchos != null ? new PdfPTable(anchos) : new PdfPTable(columnas);
        float total = 0;
        for (int i = 0; anchos != null && i < anchos.length; i++) {
            total += anchos[i];
        }
        tabla.setTotalWidth(fijo != null || anchos == null ? ancho : total);
        tabla.setLockedWidth(true);
        tabla.setHorizontalAlignment(Element.ALIGN_LEFT);
        tabla.setSpacingAfter(margenInferior);
        tabla.setHeaderRows((cabeceras + columnas - 1) / columnas);
        // Cells that only fill out a row are left blank and without border.
        tabla.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] anchosColumnas = tabla.getAbsoluteWidths();
        int columna = 0;
        for (Cell celda : celdas) {
            if (celda == null) {
                tabla.completeRow();
                columna = 0;
                continue;
            }
            PdfPCell pdfCelda = (PdfPCell) celda.aOpenPdf(anchosColumnas[columna] - 2 * relleno, lienzo);
            pdfCelda.setPadding(relleno);
            tabla.addCell(pdfCelda);
            columna = (columna + 1) % columnas;
        }
        tabla.completeRow();
        return tabla;
    }
}
