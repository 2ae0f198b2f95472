// Stand-in for iText's PdfDocument (iText's licence rules it out here): it holds the writer and
// the page size that the layout Document hands on to OpenPDF.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

public class PdfDocument {

    private final PdfWriter writer;
    private PageSize tamanoPagina = PageSize.A4;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    /** Size of the pages made from now on; the first page is made when the first element is added. */
    public void setDefaultPageSize(PageSize pageSize) {
        tamanoPagina = pageSize;
    }

    public PdfWriter escritor() {
        return writer;
    }

    public PageSize tamanoPagina() {
        return tamanoPagina;
    }
}
